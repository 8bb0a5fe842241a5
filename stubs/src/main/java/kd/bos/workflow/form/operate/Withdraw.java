// Stand-in for the platform's Withdraw: the workflow's withdraw of the bill from its process; the service is not here, so it tells the user and runs nothing.
package kd.bos.workflow.form.operate;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.FormOperate;

public class Withdraw extends FormOperate {

	@Override
	public boolean needSelectData() {
		return false;
	}

	@Override
	protected OperationResult invokeOperation() {
		OperationResult result = new OperationResult();
		result.setSuccess(false);
		getView().showTipNotification(ResManager.loadKDString("工作流服务不可用。", "Withdraw_0", "bos-wf-engine", new Object[0]));
		return result;
	}
}
