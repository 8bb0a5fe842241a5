// Stand-in for the platform's RunScript: no script engine runs here, so the operation answers that its script is not run.
package kd.bos.form.operate.formop;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.DefaultDynamicFormOperate;

public class RunScript extends DefaultDynamicFormOperate {

	@Override
	protected OperationResult invokeOperation() {
		OperationResult result = new OperationResult();
		result.setSuccess(false);
		result.setMessage(ResManager.loadKDString("脚本引擎在此环境中不可用，脚本未执行。", "RunScript_0", "bos-form-core", new Object[0]));
		getView().showTipNotification(result.getMessage());
		return result;
	}
}
