package kd.bos.service.botp.convert.group;

import java.util.Comparator;

/**
 * Orders source rows of one bill by entry seq, then sub-entry seq.
 */
public class SourceRowIdAndGroupKeyComparator implements Comparator<SourceRowIdAndGroupKey> {

	@Override
	public int compare(SourceRowIdAndGroupKey o1, SourceRowIdAndGroupKey o2) {
		int result = Integer.compare(o1.getSourceRowId().getEntrySeq(), o2.getSourceRowId().getEntrySeq());
		if (result != 0) {
			return result;
		}
		return Integer.compare(o1.getSourceRowId().getSubEntrySeq(), o2.getSourceRowId().getSubEntrySeq());
	}
}
