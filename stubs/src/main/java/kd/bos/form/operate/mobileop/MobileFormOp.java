// Stand-in for the platform's MobileFormOp: the mobile scan operation (scanQRCode), which reads a code with the device's camera; the service is not here, so it tells the user and runs nothing.
package kd.bos.form.operate.mobileop;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.FormOperate;

public class MobileFormOp extends FormOperate {

	@Override
	public boolean needSelectData() {
		return false;
	}

	@Override
	protected OperationResult invokeOperation() {
		OperationResult result = new OperationResult();
		result.setSuccess(false);
		getView().showTipNotification(ResManager.loadKDString("扫码需要移动设备。", "MobileFormOp_0", "bos-form-core", new Object[0]));
		return result;
	}
}
