// Stand-in for the platform's runtime Plugin: one plug-in registration (class, type, script, order) of a form or entity.
package kd.bos.entity.plugin;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class Plugin {

	private String className;
	private boolean enabled = true;
	private int type;
	private String scriptNumber;
	private int rowKey;
	private boolean dynamicPlugin;

	@SimplePropertyAttribute
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	@SimplePropertyAttribute
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@SimplePropertyAttribute
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@SimplePropertyAttribute
	public String getScriptNumber() {
		return scriptNumber;
	}

	public void setScriptNumber(String scriptNumber) {
		this.scriptNumber = scriptNumber;
	}

	@SimplePropertyAttribute
	public int getRowKey() {
		return rowKey;
	}

	public void setRowKey(int rowKey) {
		this.rowKey = rowKey;
	}

	/**
	 * 运行时动态添加的插件
	 */
	public boolean isDynamicPlugin() {
		return dynamicPlugin;
	}

	public void setDynamicPlugin(boolean dynamicPlugin) {
		this.dynamicPlugin = dynamicPlugin;
	}
}
