package kd.bos.permission.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A field control rule set on a main organisation; when it includes sub-organisations it holds for the
 * listed sub-organisation ids too.
 */
public class FieldControlRuleDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long mainOrgId;
	private boolean includeSubOrg;
	private List<Long> subOrgId = new ArrayList<>();
	private FieldControlRule fieldControlRule;

	public Long getMainOrgId() {
		return mainOrgId;
	}

	public void setMainOrgId(Long mainOrgId) {
		this.mainOrgId = mainOrgId;
	}

	public boolean getIncludeSubOrg() {
		return includeSubOrg;
	}

	public List<Long> getSubOrgId() {
		return subOrgId;
	}

	public FieldControlRule getFieldControlRule() {
		return fieldControlRule;
	}

	public void setFieldControlRule(FieldControlRule fieldControlRule) {
		this.fieldControlRule = fieldControlRule;
	}
}
