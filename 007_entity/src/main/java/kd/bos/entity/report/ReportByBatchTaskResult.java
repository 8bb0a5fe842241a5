package kd.bos.entity.report;

import java.util.List;

/**
 * The result of the first batch of a report fetched in batches, with the batch settings the later
 * batches are read by.
 */
public class ReportByBatchTaskResult extends ReportTaskResult {

	private static final long serialVersionUID = 1L;

	private String pageId;
	private ReportBatchQueryInfo byBatchInfo;

	public ReportByBatchTaskResult(String pageId, String cacheId, List<AbstractReportColumn> columns,
			ReportBatchQueryInfo byBatchInfo) {
		super(cacheId, columns);
		this.pageId = pageId;
		this.byBatchInfo = byBatchInfo;
	}

	public String getPageId() {
		return pageId;
	}

	public ReportBatchQueryInfo getByBatchInfo() {
		return byBatchInfo;
	}
}
