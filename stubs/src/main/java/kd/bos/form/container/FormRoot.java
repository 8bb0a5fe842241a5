// Stand-in for the platform's FormRoot: the root container of a form's controls, as built from the form metadata.
package kd.bos.form.container;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class FormRoot extends Container {

	private int ruleCount;

	@SimplePropertyAttribute
	public int getRuleCount() {
		return ruleCount;
	}

	public void setRuleCount(int ruleCount) {
		this.ruleCount = ruleCount;
	}
}
