// Stand-in for the platform's BaseView: the view of a base data page, a bill view whose data model is a base data model.
package kd.bos.mvc.base;

import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormDataModel;

public class BaseView extends BillView {

	@Override
	protected FormDataModel createDataModel() {
		BaseModel model = new BaseModel(getEntityId(), getPageId(), services, getFormShowParameter().getAppId(),
				"47150e89000000ac");
		Object mainOrgId = getFormShowParameter().getCustomParam("mainOrgId");
		if (mainOrgId != null) {
			model.putContextVariable(model.getDataEntityType().getMainOrg(), mainOrgId);
		}
		return model;
	}
}
