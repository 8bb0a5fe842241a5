package kd.bos.form.control;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * A button: a click tells the click listeners and then runs the button's operation, if it has one.
 */
@KSObject
public class Button extends Control {

	private String operationKey;

	@SimplePropertyAttribute
	public String getOperationKey() {
		return operationKey;
	}

	public void setOperationKey(String operationKey) {
		this.operationKey = operationKey;
	}

	@KSMethod
	public void setUrl(String url) {
		clientViewProxy.setFieldProperty(getKey(), "url", url);
	}

	@Override
	@KSMethod
	public void click() {
		if (raiseClick() && StringUtils.isNotBlank(operationKey)) {
			getView().invokeOperation(operationKey);
		}
	}
}
