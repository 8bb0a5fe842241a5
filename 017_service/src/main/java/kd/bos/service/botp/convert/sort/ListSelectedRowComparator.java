package kd.bos.service.botp.convert.sort;

import java.util.Comparator;

import kd.bos.entity.datamodel.ListSelectedRow;

/**
 * Orders selected rows as the list showed them: by page, then by row.
 */
public class ListSelectedRowComparator implements Comparator<ListSelectedRow> {

	@Override
	public int compare(ListSelectedRow o1, ListSelectedRow o2) {
		int result = Integer.compare(o1.getPageIndex(), o2.getPageIndex());
		if (result != 0) {
			return result;
		}
		return Integer.compare(o1.getRowKey(), o2.getRowKey());
	}
}
