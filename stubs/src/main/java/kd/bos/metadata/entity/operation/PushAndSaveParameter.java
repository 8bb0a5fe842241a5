// Stand-in for the platform's PushAndSaveParameter: the target bill and rule a push-and-save operation uses.
package kd.bos.metadata.entity.operation;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class PushAndSaveParameter extends OperationParameter {
	private String targetBill;
	private String ruleId;

	@SimplePropertyAttribute
	public String getTargetBill() {
		return targetBill;
	}

	public void setTargetBill(String targetBill) {
		this.targetBill = targetBill;
	}

	@SimplePropertyAttribute
	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}
}
