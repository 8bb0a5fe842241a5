package kd.bos.form.plugin;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

/**
 * The reason of an operation that asks one (operatereason): OK runs the operation (operateKey) again on the page that
 * asked (pageId), with the options it ran with (operateOperation) and the reason entered, which the operation keeps.
 */
public class OperateReasonPlugin extends AbstractFormPlugin {

	private static final String BTN_OK = "btnok";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners(BTN_OK, "btncancel");
	}

	@Override
	@SuppressWarnings("unchecked")
	public void click(EventObject evt) {
		if (!BTN_OK.equals(((Control) evt.getSource()).getKey())) {
			getView().close();
			return;
		}
		String reason = (String) getModel().getValue("reason");
		if (StringUtils.isBlank(reason)) {
			getView().showTipNotification(ResManager.loadKDString("请输入操作原因。", "OperateReasonPlugin_0", "bos-form-core"));
			return;
		}
		FormShowParameter parameter = getView().getFormShowParameter();
		OperateOption option = OperateOption.create();
		String variables = parameter.getCustomParam("operateOperation");
		if (StringUtils.isNotBlank(variables)) {
			((Map<String, String>) SerializationUtils.fromJsonString(variables, Map.class)).forEach(option::setVariableValue);
		}
		option.setVariableValue("reason", reason);
		getView().close();
		IFormView page = getView().getView((String) parameter.getCustomParam("pageId"));
		page.invokeOperation((String) parameter.getCustomParam("operateKey"), option);
		getView().sendFormAction(page);
	}
}
