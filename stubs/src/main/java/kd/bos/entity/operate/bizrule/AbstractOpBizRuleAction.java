// Stand-in for the platform's AbstractOpBizRuleAction: an operation business rule, run as a plug-in of the operation on the rows meeting its pre-condition.
package kd.bos.entity.operate.bizrule;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

public abstract class AbstractOpBizRuleAction extends AbstractOperationServicePlugIn {

	private OpBizRule bizRule;

	public OpBizRule getBizRule() {
		return bizRule;
	}

	public void setBizRule(OpBizRule bizRule) {
		this.bizRule = bizRule;
	}
}
