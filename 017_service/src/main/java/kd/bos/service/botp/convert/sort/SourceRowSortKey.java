package kd.bos.service.botp.convert.sort;

import java.util.Objects;

/**
 * The part of a source row's id that the selected rows sort by: the bill, and the entry row when
 * entry rows were selected.
 */
public class SourceRowSortKey {

	private final String billId;
	private final String entryId;

	public SourceRowSortKey(Object billId, Object entryId) {
		this.billId = String.valueOf(billId);
		this.entryId = entryId == null ? null : String.valueOf(entryId);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SourceRowSortKey)) {
			return false;
		}
		SourceRowSortKey other = (SourceRowSortKey) obj;
		return billId.equals(other.billId) && Objects.equals(entryId, other.entryId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(billId, entryId);
	}
}
