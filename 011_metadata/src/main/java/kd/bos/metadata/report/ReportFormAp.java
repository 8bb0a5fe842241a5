package kd.bos.metadata.report;

import kd.bos.metadata.form.FormAp;

/**
 * Design-time root of a report form.
 */
public class ReportFormAp extends FormAp {

	@Override
	protected String getModelType() {
		return "report";
	}
}
