package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;

/**
 * The business rules a conversion rule runs on the target bills, in order.
 */
public class BizRulePolicy {

	private List<CRBizRuleElement> actions = new ArrayList<>();

	@CollectionPropertyAttribute(collectionItemPropertyType = CRBizRuleElement.class)
	public List<CRBizRuleElement> getActions() {
		return actions;
	}

	public void setActions(List<CRBizRuleElement> actions) {
		this.actions = actions;
	}
}
