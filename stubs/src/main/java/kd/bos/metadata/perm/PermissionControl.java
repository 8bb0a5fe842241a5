// Stand-in for the platform's PermissionControl: whether an entity's functions are permission checked, also for anonymous users.
package kd.bos.metadata.perm;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class PermissionControl {

	private boolean controlFunction;
	private boolean anonymousUserControl;

	@SimplePropertyAttribute(name = "ControlFunction")
	public boolean isControlFunction() {
		return controlFunction;
	}

	public void setControlFunction(boolean controlFunction) {
		this.controlFunction = controlFunction;
	}

	@SimplePropertyAttribute(name = "AnonymousUserControl")
	public boolean isAnonymousUserControl() {
		return anonymousUserControl;
	}

	public void setAnonymousUserControl(boolean anonymousUserControl) {
		this.anonymousUserControl = anonymousUserControl;
	}
}
