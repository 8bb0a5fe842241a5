package kd.bos.entity.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.TypesContainer;
import kd.bos.entity.report.ds.DataSource;

/**
 * The task of one report control: where its rows come from (a data plug-in class, a query data source
 * entity, or a data source class), its configured columns, whether it is a tree report, and the other
 * parameter handed in with the task (the selected object).
 */
public class ReportTaskParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean reportTree;
	private String pluginClassName;
	private String queryDataSource;
	private String dataSource;
	private List<AbstractReportColumn> columns = new ArrayList<>();
	private Object otherParam;

	public boolean isReportTree() {
		return reportTree;
	}

	public void setReportTree(boolean reportTree) {
		this.reportTree = reportTree;
	}

	public String getPluginClassName() {
		return pluginClassName;
	}

	public void setPluginClassName(String pluginClassName) {
		this.pluginClassName = pluginClassName;
	}

	public String getQueryDataSource() {
		return queryDataSource;
	}

	public void setQueryDataSource(String queryDataSource) {
		this.queryDataSource = queryDataSource;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	/** A new instance of the data source class, opened on the query parameter and the selected object. */
	public DataSource getDataSource(ReportQueryParam queryParam, Object selectedObj) {
		DataSource ds = TypesContainer.createInstance(dataSource);
		ds.init(queryParam, selectedObj);
		return ds;
	}

	public List<AbstractReportColumn> getColumns() {
		return columns;
	}

	public void setColumns(List<AbstractReportColumn> columns) {
		this.columns = columns;
	}

	public Object getOtherParam() {
		return otherParam;
	}

	public void setOtherParam(Object otherParam) {
		this.otherParam = otherParam;
	}
}
