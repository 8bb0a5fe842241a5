// Stand-in for the platform's ReportMultiFieldSort: opens, as the columns dialog is opened, the report's sort dialog (bos_reportmultifieldsort) on the columns that the report view prepares; the sort it returns goes into the report's query parameter and the report queries again.
package kd.bos.form.operate.formop;

import java.util.Map;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.mvc.report.ReportView;

public class ReportMultiFieldSort extends ConfigureReport {

	@Override
	protected String getDialogFormId() {
		return "bos_reportmultifieldsort";
	}

	@Override
	protected void dialogReturned(ReportView view, Map<String, Object> result) {
		ReportQueryParam queryParam = view.getQueryParam();
		queryParam.setSortSource("multiSort");
		queryParam.setSortInfo((String) result.get("sortInfo"));
		view.refresh();
	}
}
