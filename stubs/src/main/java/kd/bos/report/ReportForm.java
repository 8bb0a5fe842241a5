// Stand-in for the platform's ReportForm: the root control of a report page, telling whether it queries in the background.
package kd.bos.report;

import kd.bos.form.container.FormRoot;

public class ReportForm extends FormRoot {

	private boolean asynQuery;

	public boolean isAsynQuery() {
		return asynQuery;
	}

	public void setAsynQuery(boolean asynQuery) {
		this.asynQuery = asynQuery;
	}
}
