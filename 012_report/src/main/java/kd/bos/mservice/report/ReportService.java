package kd.bos.mservice.report;

/**
 * The report service: runs the query of a report control whose task and query parameter the page stored
 * in the report cache, and stores the result there.
 */
public interface ReportService {

	void doQuery(String pageId, String ctrlId);

	/** Queries one batch of a report read in batches; the cache id of its rows, or null when it has none. */
	String doQueryByBatch(String pageId, String ctrlId, int batchIndex);
}
