/*
 * Holds the source-data filter condition of a conversion rule and checks it. Besides the
 * condition's own check, each filter field found on the source type must belong to one of the
 * source entities the rule links to.
 */
package kd.bos.entity.botp;

import java.util.HashSet;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class FilterPolicy {
	CRCondition condition = new CRCondition();

	@ComplexPropertyAttribute
	@KSMethod
	public CRCondition getCondition() {
		return condition;
	}

	public void setCondition(CRCondition condition) {
		this.condition = condition;
	}

	public void check(MainEntityType srcMainType, MainEntityType tgtMainType, ConvertRuleElement rule, CheckPoint parentPoint, CheckResult checkResult){

		CheckPoint checkPoint = new CheckPoint(parentPoint, ResManager.loadKDString("数据筛选条件", "FilterPolicy_0", "bos-entity-core"));
		// With no condition or no filter condition, nothing is checked and no message is added.
		if (condition != null && condition.getFilterCondition() != null){
			condition.check(srcMainType, checkPoint, checkResult);
			HashSet<String> entityKeys = rule.getLinkEntityPolicy().getSrcLinkEntitys(srcMainType);
			for (SimpleFilterRow filterRow : condition.getFilterCondition().getFilterRow()) {
				String key = filterRow.getFieldName();
				DynamicProperty prop = RowDataModel.findProperty(srcMainType, key);
				// Fields that do not resolve are skipped here; a resolved field is judged by the
				// name of the entity that owns it.
				if (prop != null && !entityKeys.contains(prop.getParent().getName())){
					String errNmsg = String.format(ResManager.loadKDString("字段[%s]不在关联主实体上，不能作为数据筛选条件", "FilterPolicy_1", "bos-entity-core"),
							prop.getDisplayName().toString());
					checkResult.addErrorMessage(checkPoint, errNmsg);
				}
			}
		}
	}
	
}
