// Stand-in for the platform's ImageReview: no image preview runs here, so the operation answers that it is unavailable.
package kd.bos.form.operate.formop;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.DefaultDynamicFormOperate;

public class ImageReview extends DefaultDynamicFormOperate {

	@Override
	protected OperationResult invokeOperation() {
		OperationResult result = new OperationResult();
		result.setSuccess(false);
		result.setMessage(ResManager.loadKDString("图片预览在此环境中不可用。", "ImageReview_0", "bos-form-core", new Object[0]));
		getView().showTipNotification(result.getMessage());
		return result;
	}
}
