package kd.bos.filter;

/**
 * The sort view of a list's filter panel: the columns the list may be sorted by.
 */
public class SortGridView extends AbstractFilterGridView {

	@Override
	public String getClientKey() {
		return "sort";
	}
}
