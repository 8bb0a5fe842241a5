package kd.bos.entity.report;

import java.util.List;

import kd.bos.algo.DataSet;

/**
 * The data plug-in of a report list: gives the rows of a query and may change the columns. The report
 * service sets the query parameter, the selected object and the progress recorder before it queries.
 * A plug-in that returns rows from queryBatchBy is read in batches, one batch of those rows at a time.
 */
public abstract class AbstractReportListDataPlugin {

	private ReportQueryParam queryParam;
	private Object selectedObj;
	private IProgressRecorder progerssRecorder;

	public abstract DataSet query(ReportQueryParam queryParam, Object selectedObj) throws Throwable;

	/** The columns to show; the configured ones unless a plug-in changes them. */
	public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
		return columns;
	}

	/** The rows the query is split by, or null when it is read at once. */
	public DataSet queryBatchBy(ReportQueryParam queryParam) {
		return null;
	}

	public ReportQueryParam getQueryParam() {
		return queryParam;
	}

	public Object getSelectedObj() {
		return selectedObj;
	}

	public IProgressRecorder getProgressRecorder() {
		return progerssRecorder;
	}
}
