// Stand-in for the platform's ReportMultiFieldSort: the report multi-field sort dialog is not part of this build, so the operation answers that it is unavailable.
package kd.bos.form.operate.formop;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.DefaultDynamicFormOperate;

public class ReportMultiFieldSort extends DefaultDynamicFormOperate {

	@Override
	protected OperationResult invokeOperation() {
		OperationResult result = new OperationResult();
		result.setSuccess(false);
		result.setMessage(ResManager.loadKDString("报表多字段排序界面在此环境中不可用。", "ReportMultiFieldSort_0", "bos-form-core", new Object[0]));
		getView().showTipNotification(result.getMessage());
		return result;
	}
}
