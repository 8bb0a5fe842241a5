// Stand-in for the platform's DrawParameter: the source bill and rule of a draw, and whether it draws by them without showing its form.
package kd.bos.metadata.entity.operation;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class DrawParameter extends OperationParameter {
	private boolean hidedrawform;
	private String sourcebill;
	private String ruleid;

	@SimplePropertyAttribute
	public boolean isHidedrawform() {
		return hidedrawform;
	}

	public void setHidedrawform(Object hidedrawform) {
		this.hidedrawform = toBool(hidedrawform);
	}

	@SimplePropertyAttribute
	public String getSourcebill() {
		return sourcebill;
	}

	public void setSourcebill(String sourcebill) {
		this.sourcebill = sourcebill;
	}

	@SimplePropertyAttribute
	public String getRuleid() {
		return ruleid;
	}

	public void setRuleid(String ruleid) {
		this.ruleid = ruleid;
	}
}
