// Stand-in for the platform's ImportEntry: no Excel import of entry rows runs here, so the operation answers that it is unavailable.
package kd.bos.form.operate.formop;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.DefaultDynamicFormOperate;

public class ImportEntry extends DefaultDynamicFormOperate {

	@Override
	protected OperationResult invokeOperation() {
		OperationResult result = new OperationResult();
		result.setSuccess(false);
		result.setMessage(ResManager.loadKDString("分录引入在此环境中不可用。", "ImportEntry_0", "bos-form-core", new Object[0]));
		getView().showTipNotification(result.getMessage());
		return result;
	}
}
