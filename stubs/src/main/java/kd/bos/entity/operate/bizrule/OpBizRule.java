// Stand-in for the platform's OpBizRule: a business rule of an operation: its key, name, rule type, parameter (JSON) and pre-condition.
package kd.bos.entity.operate.bizrule;

import kd.bos.dataentity.entity.LocaleString;

public class OpBizRule {

	private String key;
	private LocaleString name;
	private String ruleType;
	private String parameter;
	private String precondition;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	public String getRuleType() {
		return ruleType;
	}

	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public String getPrecondition() {
		return precondition;
	}

	public void setPrecondition(String precondition) {
		this.precondition = precondition;
	}
}
