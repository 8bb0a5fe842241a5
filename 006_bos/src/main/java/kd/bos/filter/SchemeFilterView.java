package kd.bos.filter;

/**
 * The scheme filter of a filter panel: the fields its advanced conditions and schemes are made
 * of.
 */
public class SchemeFilterView extends AbstractFilterGridView {

	@Override
	public String getClientKey() {
		return "scheme";
	}
}
