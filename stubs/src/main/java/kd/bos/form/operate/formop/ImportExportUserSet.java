// Stand-in for the platform's ImportExportUserSet: the import/export settings dialog is not part of this build, so the operation answers that it is unavailable.
package kd.bos.form.operate.formop;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.DefaultDynamicFormOperate;

public class ImportExportUserSet extends DefaultDynamicFormOperate {

	@Override
	protected OperationResult invokeOperation() {
		OperationResult result = new OperationResult();
		result.setSuccess(false);
		result.setMessage(ResManager.loadKDString("引入引出设置在此环境中不可用。", "ImportExportUserSet_0", "bos-form-core", new Object[0]));
		getView().showTipNotification(result.getMessage());
		return result;
	}
}
