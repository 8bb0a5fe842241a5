// Stand-in for the platform's ReportFilterFieldConfig: the filter fields of a report's query data sources.
package kd.bos.entity.report.queryds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReportFilterFieldConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ReportFilterField> reportFilterFields = new ArrayList<>();

	public List<ReportFilterField> getReportFilterFields() {
		return reportFilterFields;
	}
}
