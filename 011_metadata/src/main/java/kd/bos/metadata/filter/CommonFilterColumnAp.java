package kd.bos.metadata.filter;

import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;

/**
 * A column of a list's common filter: a field whose values the user picks from above the list.
 */
public class CommonFilterColumnAp extends FilterColumnAp {

	@Override
	protected FilterColumn createRuntimeControl() {
		return new CommonFilterColumn();
	}
}
