package kd.bos.entity.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The result of a report query: the id of the cached rows, the columns to show and the column totals.
 */
public class ReportTaskResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cacheId;
	private List<AbstractReportColumn> columns;
	private Map<String, Object> summaryValueMap = new HashMap<>();

	public ReportTaskResult(String cacheId, List<AbstractReportColumn> columns) {
		this.cacheId = cacheId;
		this.columns = columns;
	}

	public String getCacheId() {
		return cacheId;
	}

	public List<AbstractReportColumn> getColumns() {
		return columns;
	}

	/** The plain columns, those inside column groups included, in display order. */
	public List<ReportColumn> getReportColumnList() {
		List<ReportColumn> list = new ArrayList<>();
		addReportColumns(columns, list);
		return list;
	}

	private static void addReportColumns(List<AbstractReportColumn> cols, List<ReportColumn> list) {
		for (AbstractReportColumn col : cols) {
			if (col instanceof ReportColumn) {
				list.add((ReportColumn) col);
			} else if (col instanceof ReportColumnGroup) {
				addReportColumns(((ReportColumnGroup) col).getChildren(), list);
			}
		}
	}

	public Map<String, Object> getSummaryValueMap() {
		return summaryValueMap;
	}

	public void setSummaryValueMap(Map<String, Object> summaryValueMap) {
		this.summaryValueMap = summaryValueMap;
	}
}
