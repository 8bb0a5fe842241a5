/*
 * Describes one conversion-rule plugin and checks that it can be used. check looks only at enabled
 * plugins and branches on type: type 1 needs a script id, and any other type needs a class name
 * that the context class loader can find. Every failure is added as an error under the given check
 * point.
 */
package kd.bos.entity.botp;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;

/**
 * 转换规则插件：插件类名或脚本、是否启用、类型（0 类插件，1 脚本插件）及顺序
 */
public class CRPlugin {

	private String className;
	private String scriptId;
	private boolean enabled = true;
	private int type;
	private int seq;

	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	@SimplePropertyAttribute
	public String getScriptId() {
		return scriptId;
	}

	public void setScriptId(String scriptId) {
		this.scriptId = scriptId;
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute("true")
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
	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	/**
	 * 启用的插件：类插件须能加载到插件类，脚本插件须指定脚本
	 */
	public void check(CheckPoint parentPoint, CheckResult checkResult) {
		if (!enabled) {
			return;
		}
		// Type 1 only needs a non-blank script id; the script itself is not looked up.
		if (type == 1) {
			if (StringUtils.isBlank(scriptId)) {
				checkResult.addErrorMessage(parentPoint, ResManager.loadKDString("脚本插件未指定脚本", "CRPlugin_0", "bos-entity-core"));
			}
			return;
		}
		// Every type other than 1, not only 0, is treated as a class plugin.
		if (StringUtils.isBlank(className)) {
			checkResult.addErrorMessage(parentPoint, ResManager.loadKDString("插件未指定插件类", "CRPlugin_1", "bos-entity-core"));
			return;
		}
		try {
			// Passing false for initialize loads the class without running its static
			// initializers. The name is trimmed for loading, but the error message shows it
			// untrimmed.
			Class.forName(className.trim(), false, Thread.currentThread().getContextClassLoader());
		} catch (ClassNotFoundException | LinkageError e) {
			checkResult.addErrorMessage(parentPoint, String.format(ResManager.loadKDString("插件类[%s]不存在", "CRPlugin_2", "bos-entity-core"), className));
		}
	}
}
