// Stand-in for the platform's report SearchListener: hears searches in a report's own filter panel.
package kd.bos.report.filter;

import kd.bos.report.events.SearchEvent;

public interface SearchListener {

	void search(SearchEvent evt);
}
