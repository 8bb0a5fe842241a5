package kd.bos.entity.report;

import java.io.Serializable;

import kd.bos.entity.report.queryds.ReportFilterFieldConfig;

/**
 * What a report query runs with: the filter, the batch settings, whether the list is a tree list, the
 * filter fields of the query data sources and the sort chosen on the screen.
 */
public class ReportQueryParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private FilterInfo filter = new FilterInfo();
	private ReportBatchQueryInfo byBatchInfo = new ReportBatchQueryInfo();
	private boolean treeReportList;
	private ReportFilterFieldConfig reportFilterFieldConfig = new ReportFilterFieldConfig();
	private String sortSource;
	private String sortInfo;

	public FilterInfo getFilter() {
		return filter;
	}

	public void setFilter(FilterInfo filter) {
		this.filter = filter;
	}

	public Object byBatchInfo() {
		return byBatchInfo;
	}

	public boolean isTreeReportList() {
		return treeReportList;
	}

	public void setTreeReportList(boolean treeReportList) {
		this.treeReportList = treeReportList;
	}

	public ReportFilterFieldConfig getReportFilterFieldConfig() {
		return reportFilterFieldConfig;
	}

	public void setReportFilterFieldConfig(ReportFilterFieldConfig reportFilterFieldConfig) {
		this.reportFilterFieldConfig = reportFilterFieldConfig;
	}

	public String getSortSource() {
		return sortSource;
	}

	public void setSortSource(String sortSource) {
		this.sortSource = sortSource;
	}

	public String getSortInfo() {
		return sortInfo;
	}

	public void setSortInfo(String sortInfo) {
		this.sortInfo = sortInfo;
	}
}
