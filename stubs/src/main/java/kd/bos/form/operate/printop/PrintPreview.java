// Stand-in for the platform's PrintPreview: the print preview operation, which hands the bill to the print service; the service is not here, so it tells the user and runs nothing.
package kd.bos.form.operate.printop;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.FormOperate;

public class PrintPreview extends FormOperate {

	@Override
	public boolean needSelectData() {
		return false;
	}

	@Override
	protected OperationResult invokeOperation() {
		OperationResult result = new OperationResult();
		result.setSuccess(false);
		getView().showTipNotification(ResManager.loadKDString("打印服务不可用。", "PrintPreview_0", "bos-print", new Object[0]));
		return result;
	}
}
