/*
 * Shows how a bill plugin gets its view and model as the bill-specific IBillView and IBillModel by
 * casting the inherited getters.
 */
package kd.bos.plugin.sample.bill.pcform.bizcase;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.IBillView;
import kd.bos.entity.datamodel.IBillModel;

/**
 * IBillModel
 *
 */
public class BillModelSample extends AbstractBillPlugIn {
	
	private void demoBillView() {
		IBillView view = (IBillView) this.getView();
		
	}
	
	private void demoBillModel() {
		IBillModel model = (IBillModel) this.getModel();
		
	}

}
