package kd.bos.filter;

/**
 * The fast search of a filter panel: the fields one text is searched in.
 */
public class FastSearchGridView extends AbstractFilterGridView {

	@Override
	public String getClientKey() {
		return "fast";
	}
}
