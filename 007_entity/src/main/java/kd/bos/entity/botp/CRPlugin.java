package kd.bos.entity.botp;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 转换规则插件：插件类名或脚本、是否启用、类型（0 类插件，1 脚本插件）及顺序
 */
public class CRPlugin {

	private String className;
	private String scriptId;
	private boolean enabled = true;
	private int type;
	private int seq;

	@SimplePropertyAttribute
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
}
