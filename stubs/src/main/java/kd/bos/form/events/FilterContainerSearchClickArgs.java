// Stand-in for the platform's FilterContainerSearchClickArgs: hands a filter panel search to list plug-ins.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.events.SearchClickEvent;

public class FilterContainerSearchClickArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient SearchClickEvent searchClickEvent;

	public FilterContainerSearchClickArgs(SearchClickEvent searchClickEvent) {
		super(searchClickEvent.getSource());
		this.searchClickEvent = searchClickEvent;
	}

	public SearchClickEvent getSearchClickEvent() {
		return searchClickEvent;
	}

	public List<Long> getSelectMainOrgIds() {
		return searchClickEvent.getSelectMainOrgIds();
	}
}
