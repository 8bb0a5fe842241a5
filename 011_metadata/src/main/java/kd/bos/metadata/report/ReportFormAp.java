package kd.bos.metadata.report;

import kd.bos.form.container.FormRoot;
import kd.bos.metadata.form.FormAp;
import kd.bos.report.ReportForm;

/**
 * Design-time root of a report form; at runtime the root of a report page.
 */
public class ReportFormAp extends FormAp {

	@Override
	protected String getModelType() {
		return "report";
	}

	@Override
	protected FormRoot createRuntimeControl() {
		return new ReportForm();
	}
}
