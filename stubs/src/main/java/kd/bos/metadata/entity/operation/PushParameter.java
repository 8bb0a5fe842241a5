// Stand-in for the platform's PushParameter: the target bill and rule of a push, and whether it pushes by them without showing its form.
package kd.bos.metadata.entity.operation;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class PushParameter extends OperationParameter {
	private boolean hidepushform;
	private String targetbill;
	private String ruleid;

	@SimplePropertyAttribute
	public boolean isHidepushform() {
		return hidepushform;
	}

	public void setHidepushform(Object hidepushform) {
		this.hidepushform = toBool(hidepushform);
	}

	@SimplePropertyAttribute
	public String getTargetbill() {
		return targetbill;
	}

	public void setTargetbill(String targetbill) {
		this.targetbill = targetbill;
	}

	@SimplePropertyAttribute
	public String getRuleid() {
		return ruleid;
	}

	public void setRuleid(String ruleid) {
		this.ruleid = ruleid;
	}
}
