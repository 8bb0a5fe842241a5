// Stand-in for the platform's ReportFilter: a report's own filter panel, telling its listeners when it is searched.
package kd.bos.report.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.container.Container;
import kd.bos.report.events.SearchEvent;

public class ReportFilter extends Container {

	private final List<SearchListener> searchListeners = new ArrayList<>();

	public void addSearchListener(SearchListener listener) {
		searchListeners.add(listener);
	}

	/** Called by the client when the panel is searched. */
	public void search(ReportQueryParam queryParam) {
		SearchEvent evt = new SearchEvent(this, queryParam);
		for (SearchListener listener : searchListeners) {
			listener.search(evt);
		}
	}
}
