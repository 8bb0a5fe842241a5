package kd.bos.service.botp.convert;

/**
 * A selected source bill and the conversion rule that took it, if any yet.
 */
public class BillAndRule {

	private Object billId;
	private String billNo;
	private String ruleId;
	private String ruleName;

	public BillAndRule(Object billId, String billNo) {
		this.billId = billId;
		this.billNo = billNo;
	}

	public Object getBillId() {
		return billId;
	}

	public String getBillNo() {
		return billNo;
	}

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}
}
