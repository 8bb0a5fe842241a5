/*
 * Holds an ordered list of conditions with a text description, and checks each condition against
 * the source entity type by delegating to CRCondition.check.
 */
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.MainEntityType;
import kd.bos.script.annotations.KSObject;

/**
 * 按条件取值：依次判断的条件，及给用户看的说明
 */
@KSObject
public class CRValByConditions {

	private String description;
	/**
	 * Starts empty, so check on a new instance adds nothing.
	 */
	private List<CRCondition> conditions = new ArrayList<>();

	@SimplePropertyAttribute
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = CRCondition.class)
	public List<CRCondition> getConditions() {
		return conditions;
	}

	public void setConditions(List<CRCondition> conditions) {
		this.conditions = conditions;
	}

	/**
	 * 各条件都按源单检查
	 */
	public void check(MainEntityType srcMainType, CheckPoint parentPoint, CheckResult checkResult) {
		for (CRCondition condition : conditions) {
			// Every condition gets the same parent check point, so their errors are not told apart
			// by condition, and all of them land in one result.
			condition.check(srcMainType, parentPoint, checkResult);
		}
	}
}
