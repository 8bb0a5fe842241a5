// Stand-in for the platform's MobFilterSortSearchClickArgs: hands mobile list plug-ins the search event of the list's mobile filter.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.control.events.SearchClickEvent;

public class MobFilterSortSearchClickArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private transient SearchClickEvent searchClickEvent;

	public MobFilterSortSearchClickArgs(SearchClickEvent searchClickEvent) {
		super(searchClickEvent.getSource());
		this.searchClickEvent = searchClickEvent;
	}

	public SearchClickEvent getSearchClickEvent() {
		return searchClickEvent;
	}
}
