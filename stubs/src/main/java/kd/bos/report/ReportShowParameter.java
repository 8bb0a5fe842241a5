// Stand-in for the platform's ReportShowParameter: what a report form is opened with, and whether its data is split by org.
package kd.bos.report;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.FormShowParameter;

public class ReportShowParameter extends FormShowParameter {

	private static final long serialVersionUID = 1L;

	private boolean isolationOrg = true;

	@SimplePropertyAttribute
	public boolean isIsolationOrg() {
		return isolationOrg;
	}

	public void setIsolationOrg(boolean isolationOrg) {
		this.isolationOrg = isolationOrg;
	}

	@Override
	protected String getViewClass() {
		return "kd.bos.mvc.report.ReportView";
	}
}
