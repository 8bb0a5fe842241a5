package kd.bos.permission.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The field control rules of a user for one entity, one entry for each main organisation they are set on.
 */
public class FieldControlRules implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<FieldControlRuleDto> fieldControlRuleDtos = new ArrayList<>();

	public List<FieldControlRuleDto> getFieldControlRuleDtos() {
		return fieldControlRuleDtos;
	}
}
