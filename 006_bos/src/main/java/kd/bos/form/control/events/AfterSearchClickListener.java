package kd.bos.form.control.events;

/**
 * Told after the search-click listeners of a filter panel were told of a search.
 */
public interface AfterSearchClickListener {

	void afterSearchClick(SearchClickEvent evt);
}
