package kd.bos.form;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.plugin.IFormPlugin;

/**
 * Names who is told when a child form closes: a plug-in (by its plug-in name), a class built by
 * name, or a control of the parent form (by its key); the action id tells the callbacks apart.
 * It travels with the child form's show parameter.
 */
public class CloseCallBack implements Serializable {

	private static final long serialVersionUID = 1L;

	private String className;
	private String actionId;
	private String controlKey;

	public CloseCallBack() {
	}

	public CloseCallBack(IFormPlugin plugin, String actionId) {
		this(plugin.getPluginName(), actionId);
	}

	public CloseCallBack(String className, String actionId) {
		this.className = className;
		this.actionId = actionId;
	}

	@SimplePropertyAttribute
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	@SimplePropertyAttribute
	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	@SimplePropertyAttribute
	public String getControlKey() {
		return controlKey;
	}

	public void setControlKey(String controlKey) {
		this.controlKey = controlKey;
	}
}
