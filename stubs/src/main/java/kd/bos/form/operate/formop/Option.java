// Stand-in for the platform's Option: opens, as a dialog, the user-option form of the page's entity, bound to that entity, whose parameter save keeps the user's settings.
package kd.bos.form.operate.formop;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.parameter.ParameterShowParameter;

public class Option extends DefaultDynamicFormOperate {

	@Override
	protected OperationResult invokeOperation() {
		OperationResult result = new OperationResult();
		String option = getView().getModel().getDataEntityType().getUserOption();
		if (StringUtils.isBlank(option)) {
			result.setSuccess(false);
			getView().showTipNotification(ResManager.loadKDString("该表单没有选项设置界面。", "Option_0", "bos-form-core",
					new Object[0]));
			return result;
		}
		ParameterShowParameter parameter = new ParameterShowParameter();
		parameter.setFormId(option);
		parameter.setCustomParam("bindformid", getView().getEntityId());
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		getView().showForm(parameter);
		return result;
	}
}
