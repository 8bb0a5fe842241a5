// Stand-in for the platform's EWPlugin: one plug-in registered on an early warning scheme.
package kd.bos.entity.earlywarn.warn;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class EWPlugin {

	private int type;
	private boolean enabled;
	private String className;

	@SimplePropertyAttribute
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@SimplePropertyAttribute
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@SimplePropertyAttribute
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
}
