// Stand-in for the platform's ClientRule: a business rule of a grid that runs on the client, grouped by the kind of its actions.
package kd.bos.metadata.form.rule;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.rule.BR;
import kd.bos.entity.rule.ClientBR;
import kd.bos.metadata.entity.rule.BizRule;

public class ClientRule extends BizRule {

	private String groupName;

	@SimplePropertyAttribute
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/** The runtime rule, as a client rule. */
	@Override
	public ClientBR buildEntityRule(String source) {
		BR rule = super.buildEntityRule(source);
		ClientBR clientRule = new ClientBR();
		clientRule.setSource(rule.getSource());
		clientRule.setPreCondition(rule.getPreCondition());
		clientRule.setPreDescription(rule.getPreDescription());
		clientRule.setDescription(rule.getDescription());
		clientRule.setEnabled(rule.isEnabled());
		clientRule.setSeq(rule.getSeq());
		clientRule.setRET(rule.getRET());
		clientRule.setDepFldKeys(rule.getDepFldKeys());
		clientRule.setTrueActions(rule.getTrueActions());
		clientRule.setFalseActions(rule.getFalseActions());
		return clientRule;
	}
}
