// Stand-in for the platform's report DataSource: a class that gives a report's rows and columns from its query parameter.
package kd.bos.entity.report.ds;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportQueryParam;

public abstract class DataSource {

	private ReportQueryParam queryParam;
	private Object selectedObj;

	public void init(ReportQueryParam queryParam, Object selectedObj) {
		this.queryParam = queryParam;
		this.selectedObj = selectedObj;
	}

	public ReportQueryParam getQueryParam() {
		return queryParam;
	}

	public Object getSelectedObj() {
		return selectedObj;
	}

	public abstract DataSet getDataSet();

	/** The columns to show; the configured ones unless a data source changes them. */
	public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) {
		return columns;
	}
}
