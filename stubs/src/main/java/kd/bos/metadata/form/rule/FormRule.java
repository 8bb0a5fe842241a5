// Stand-in for the platform's FormRule: a business rule set on a form or an entry control of a layout.
package kd.bos.metadata.form.rule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.entity.rule.BizRule;
import kd.bos.metadata.entity.rule.BizRuleAction;
import kd.bos.metadata.form.FormMetadata;

public class FormRule extends BizRule {

	/**
	 * Puts the actions the client runs for this rule under the rule id: those of an enabled rule
	 * that carries actions.
	 */
	public void buildClientActions(FormMetadata formMetadata, Map<String, Object> clientRuleActions) {
		if (!isEnabled() || getTrueActions().isEmpty() && getFalseActions().isEmpty()) {
			return;
		}
		List<Map<String, Object>> actions = new ArrayList<>();
		for (BizRuleAction action : getTrueActions()) {
			actions.add(action.buildAction());
		}
		for (BizRuleAction action : getFalseActions()) {
			actions.add(action.buildAction());
		}
		clientRuleActions.put(getId(), actions);
	}

	/** Takes the new id of the rule when it is in idMap (old id to new id). */
	public void resetItemId(Map<String, String> idMap) {
		String newId = idMap.get(getId());
		if (newId != null) {
			setId(newId);
		}
	}
}
