package kd.bos.entity.report;

import java.io.Serializable;

/**
 * How a large report is fetched in batches: the cached rows that split it, the count of those rows a
 * batch takes (-1 until set) and the batch being read.
 */
public class ReportBatchQueryInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean largeData;
	private String batchByDataSetCacheId;
	private int countPerBatch = -1;
	private int currentBatchIndex;

	public boolean isLargeData() {
		return largeData;
	}

	public void setLargeData(boolean largeData) {
		this.largeData = largeData;
	}

	public String getBatchByDataSetCacheId() {
		return batchByDataSetCacheId;
	}

	public void setBatchByDataSetCacheId(String batchByDataSetCacheId) {
		this.batchByDataSetCacheId = batchByDataSetCacheId;
	}

	public int getCountPerBatch() {
		return countPerBatch;
	}

	public void setCountPerBatch(int countPerBatch) {
		this.countPerBatch = countPerBatch;
	}

	public int getCurrentBatchIndex() {
		return currentBatchIndex;
	}

	public void setCurrentBatchIndex(int currentBatchIndex) {
		this.currentBatchIndex = currentBatchIndex;
	}
}
