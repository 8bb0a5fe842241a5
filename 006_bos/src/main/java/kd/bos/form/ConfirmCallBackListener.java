package kd.bos.form;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;

/**
 * Names who is told when a message box closes. It is kept in the page cache while the box is
 * open, so it holds names only: the key of a control of the form, or the plug-in name or class
 * name of the handler. Variables put in its operate option travel with it.
 */
public class ConfirmCallBackListener implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The key of the operation that asked; answered Yes, the operation runs again, confirmed. */
	private static final String OPERATE_KEY = "confirmoperatekey";

	private String callBackId;
	private String className;
	private String controlKey;
	private Map<String, String> operateOption = new HashMap<>();

	public ConfirmCallBackListener() {
	}

	/**
	 * Without a handler, every plug-in of the form is told.
	 */
	public ConfirmCallBackListener(String callBackId) {
		this.callBackId = callBackId;
	}

	/**
	 * A handler that is a plug-in (or names itself through getPluginName) is found again by that
	 * name, any other by its class.
	 */
	public ConfirmCallBackListener(String callBackId, Object handler) {
		this.callBackId = callBackId;
		String name = null;
		if (handler instanceof IFormPlugin) {
			name = ((IFormPlugin) handler).getPluginName();
		} else if (handler instanceof IConfirmCallBack) {
			name = ((IConfirmCallBack) handler).getPluginName();
		}
		this.className = name == null ? handler.getClass().getName() : name;
		if (handler instanceof AbstractOperate && !(handler instanceof IConfirmCallBack)) {
			operateOption.put(OPERATE_KEY, ((AbstractOperate) handler).getOperateKey());
		}
	}

	/**
	 * The control, which must be an IConfirmCallBack, is found again by its key.
	 */
	public ConfirmCallBackListener(String callBackId, Control control) {
		this.callBackId = callBackId;
		this.controlKey = control.getKey();
		this.className = control.getClass().getName();
	}

	@SimplePropertyAttribute
	public String getCallBackId() {
		return callBackId;
	}

	public void setCallBackId(String callBackId) {
		this.callBackId = callBackId;
	}

	@SimplePropertyAttribute
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	@SimplePropertyAttribute
	public String getControlKey() {
		return controlKey;
	}

	public void setControlKey(String controlKey) {
		this.controlKey = controlKey;
	}

	public Map<String, String> getOperateOption() {
		return operateOption;
	}

	public void setOperateOption(Map<String, String> operateOption) {
		this.operateOption = operateOption;
	}

	/**
	 * Hands the closed box to the handler, looked for in this order: the control with the key, the
	 * plug-in with the name (all plug-ins when no handler was named), the view itself, the operation
	 * that asked (run again when the answer is Yes), else a new instance of the class bound to the view.
	 * The source of the event is the view.
	 */
	public void confirmCallBack(MessageBoxClosedEvent evt) {
		IFormView view = (IFormView) evt.getSource();
		if (StringUtils.isNotBlank(controlKey)) {
			Control control = view.getControl(controlKey);
			if (control instanceof IConfirmCallBack) {
				((IConfirmCallBack) control).confirmCallBack(evt);
			}
			return;
		}
		FormViewPluginProxy proxy = view.getService(FormViewPluginProxy.class);
		if (StringUtils.isBlank(className)) {
			if (proxy != null) {
				proxy.fireConfirmedCallBack(evt, className);
			}
			return;
		}
		if (proxy != null && proxy.getPlugin(className) != null) {
			proxy.fireConfirmedCallBack(evt, className);
			return;
		}
		if (view instanceof IConfirmCallBack && view.getClass().getName().equals(className)) {
			((IConfirmCallBack) view).confirmCallBack(evt);
			return;
		}
		String operateKey = operateOption.get(OPERATE_KEY);
		if (operateKey != null) {
			if (evt.getResult() == MessageBoxResult.Yes) {
				OperateOption option = OperateOption.create();
				operateOption.forEach(option::setVariableValue);
				option.setVariableValue("sourceName", "MessageCallBackType");
				view.invokeOperation(operateKey, option);
			}
			return;
		}
		Object handler = TypesContainer.createInstance(className);
		if (handler instanceof IConfirmCallBack) {
			IConfirmCallBack callBack = (IConfirmCallBack) handler;
			callBack.setView(view);
			callBack.confirmCallBack(evt);
		}
	}
}
