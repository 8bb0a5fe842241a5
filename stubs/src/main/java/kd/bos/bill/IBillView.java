// Stand-in for the platform's IBillView: the view of a bill page, which also sets the bill's status on the client.
package kd.bos.bill;

import kd.bos.form.IFormView;

public interface IBillView extends IFormView {

	void setBillStatus(BillOperationStatus status);

	/**
	 * Shows the bill with the given primary key in this page.
	 */
	void load(Object pkValue);
}
