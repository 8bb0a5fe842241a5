/*
 * Orders row reports by entry sequence, then sub-entry sequence; SourceBillReport sorts kept
 * failing rows this way.
 */
package kd.bos.entity.botp.runtime;

import java.util.Comparator;

/**
 * 源单字段转换行比较器，按entrySeq和subEntrySeq进行排序
 */
class SourceRowComparator implements Comparator<SourceRowReport> {

	@Override
	public int compare(SourceRowReport o1, SourceRowReport o2) {
		int c1 = o1.getEntrySeq() - o2.getEntrySeq();
		if (c1 != 0) {
			return c1;
		}
		return o1.getSubEntrySeq() - o2.getSubEntrySeq();
	}
}
