// Stand-in for the platform's BR: a runtime business rule with the actions run when its condition holds and when it does not.
package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BR extends AbstractRule {

	private List<Map<String, Object>> trueActions = new ArrayList<>();
	private List<Map<String, Object>> falseActions = new ArrayList<>();

	public List<Map<String, Object>> getTrueActions() {
		return trueActions;
	}

	public void setTrueActions(List<Map<String, Object>> trueActions) {
		this.trueActions = trueActions;
	}

	public List<Map<String, Object>> getFalseActions() {
		return falseActions;
	}

	public void setFalseActions(List<Map<String, Object>> falseActions) {
		this.falseActions = falseActions;
	}
}
