package kd.bos.service.botp.track;

import java.util.Set;

/**
 * One batch of the rows of a link item: its number, and the entry rows it reads (null for the
 * first batch, which works on the rows of the bills given).
 */
public class BFTrackerBatchContext {

	private int batchIndex;
	private Set<Long> entryIds;

	public BFTrackerBatchContext(int batchIndex, Set<Long> entryIds) {
		this.batchIndex = batchIndex;
		this.entryIds = entryIds;
	}

	public int getBatchIndex() {
		return batchIndex;
	}

	public Set<Long> getEntryIds() {
		return entryIds;
	}
}
