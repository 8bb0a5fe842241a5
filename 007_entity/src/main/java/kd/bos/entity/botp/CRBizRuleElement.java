/*
 * Holds one business rule of a conversion rule as simple properties plus a complex pre-condition,
 * and checks that rule against a main entity type. check delegates to CRCondition.check and nests
 * the check point under the rule's description, so the errors name the rule. getId creates a key
 * on first read, so reading the id can change the object's state.
 */
package kd.bos.entity.botp;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.entity.MainEntityType;

/**
 * One business rule of a conversion rule: an action with its parameters (JSON), run when its
 * pre-condition holds.
 */
public class CRBizRuleElement {

	private String id;
	private int seq;
	/**
	 * Starts as true, matching the declared default value, so a new rule is enabled.
	 */
	private boolean enabled = true;
	/**
	 * Starts as an empty LocaleString rather than null. check still handles a null set through
	 * setDescription.
	 */
	private LocaleString description = new LocaleString();
	private String parameters;
	private CRCondition preCondition;

	/** The rule's key among its rule's business rules, made the first time it is read where it has none. */
	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getId() {
		if (StringUtils.isBlank(id)) {
			id = Uuid16.create().toString();
		}
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute
	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute("true")
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@SimplePropertyAttribute
	public LocaleString getDescription() {
		return description;
	}

	public void setDescription(LocaleString description) {
		this.description = description;
	}

	@SimplePropertyAttribute
	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	@ComplexPropertyAttribute
	public CRCondition getPreCondition() {
		return preCondition;
	}

	public void setPreCondition(CRCondition preCondition) {
		this.preCondition = preCondition;
	}

	/**
	 * 启用的业务规则：前置条件按规则所作用的单据检查
	 */
	public void check(MainEntityType mainType, CheckPoint parentPoint, CheckResult checkResult) {
		// A disabled rule, or a rule with no pre-condition, reports nothing.
		if (enabled && preCondition != null) {
			// A null or empty description adds no level. With the description "Set price", errors
			// read parent/Set price; with an empty one, they sit at the parent point.
			String desc = description == null ? null : description.toString();
			preCondition.check(mainType, desc == null || desc.isEmpty() ? parentPoint : new CheckPoint(parentPoint, desc), checkResult);
		}
	}
}
