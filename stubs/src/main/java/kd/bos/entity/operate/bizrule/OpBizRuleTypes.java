// Stand-in for the platform's OpBizRuleTypes: the kinds of operation business rules known.
package kd.bos.entity.operate.bizrule;

import java.util.ArrayList;
import java.util.List;

public class OpBizRuleTypes {

	private final List<OpBizRuleType> ruleTypes = new ArrayList<>();

	public List<OpBizRuleType> getRuleTypes() {
		return ruleTypes;
	}
}
