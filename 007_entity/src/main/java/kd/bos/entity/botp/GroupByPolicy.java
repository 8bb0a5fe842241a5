/*
 * Stores a grouping mode and a comma-separated list of group fields for each of three levels,
 * which check labels as bill, entry and sub-entry grouping. Each mode defaults to OneToOne, and
 * check validates a level only when its mode is GroupByField and its field list is not blank.
 * Validation gathers the source entity keys the rule links to, plus the source sub-entry key. It
 * then reports each listed field that resolves on the source type but belongs to none of those
 * entities.
 */
package kd.bos.entity.botp;

import java.util.HashSet;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class GroupByPolicy {

	private static final String BOS_ENTITY_CORE = "bos-entity-core";
	// region table0
	private GroupByMode groupByMode = GroupByMode.OneToOne;

	/**
	 * Comma-separated source field keys for level one, read by check only when groupByMode is
	 * GroupByField.
	 */
	private String groupByField;
	// endregion table0

	// region table1
	private GroupByMode groupByMode2 = GroupByMode.OneToOne;

	/**
	 * Level-two field list, paired with groupByMode2 and labelled entry grouping in check.
	 */
	private String groupByField2;
	// endregion table1

	// region table2
	private GroupByMode groupByMode3 = GroupByMode.OneToOne;

	/**
	 * Level-three field list, paired with groupByMode3 and labelled sub-entry grouping in check.
	 */
	private String groupByField3;
	// endregion table2

	@KSMethod
	public GroupByMode getGroupByMode() {
		return groupByMode;
	}

	public void setGroupByMode(GroupByMode groupByMode) {
		this.groupByMode = groupByMode;
	}

	@SimplePropertyAttribute
	public String getGroupMode() {
		return groupByMode.name();
	}
	/**
	 * Uses the generated valueOf(String) name lookup, so an unknown name throws instead of
	 * defaulting to OneToOne as valueOf(int) does; setGroupMode2 and setGroupMode3 behave the same
	 * way.
	 */
	public void setGroupMode(String groupMode) {
		this.groupByMode = GroupByMode.valueOf(groupMode);
	}

	@SimplePropertyAttribute
	@KSMethod
	public String getGroupByField() {
		return groupByField;
	}

	public void setGroupByField(String groupByField) {
		this.groupByField = groupByField;
	}

	@KSMethod
	public GroupByMode getGroupByMode2() {
		return groupByMode2;
	}

	public void setGroupByMode2(GroupByMode groupByMode2) {
		this.groupByMode2 = groupByMode2;
	}

	@SimplePropertyAttribute
	public String getGroupMode2() {
		return groupByMode2.name();
	}
	public void setGroupMode2(String groupMode) {
		this.groupByMode2 = GroupByMode.valueOf(groupMode);
	}

	@SimplePropertyAttribute
	@KSMethod
	public String getGroupByField2() {
		return groupByField2;
	}

	public void setGroupByField2(String groupByField2) {
		this.groupByField2 = groupByField2;
	}

	@KSMethod
	public GroupByMode getGroupByMode3() {
		return groupByMode3;
	}

	public void setGroupByMode3(GroupByMode groupByMode3) {
		this.groupByMode3 = groupByMode3;
	}

	@SimplePropertyAttribute
	public String getGroupMode3() {
		return groupByMode3.name();
	}
	public void setGroupMode3(String groupMode) {
		this.groupByMode3 = GroupByMode.valueOf(groupMode);
	}

	@SimplePropertyAttribute
	@KSMethod
	public String getGroupByField3() {
		return groupByField3;
	}

	public void setGroupByField3(String groupByField3) {
		this.groupByField3 = groupByField3;
	}

	public void check(MainEntityType srcMainType, MainEntityType tgtMainType, ConvertRuleElement rule, CheckPoint parentPoint, CheckResult checkResult){

		CheckPoint checkPoint = new CheckPoint(parentPoint, ResManager.loadKDString("数据分组", "GroupByPolicy_0", "bos-entity-core"));
		// The sub-entry key is added to the set returned by the link policy so that fields on that
		// entity also pass; all three levels share this one set.
		HashSet<String> srcEntityKeys = rule.getLinkEntityPolicy().getSrcLinkEntitys(srcMainType);
		if (!srcEntityKeys.contains(rule.getLinkEntityPolicy().getSourceSubEntryKey())){
			srcEntityKeys.add(rule.getLinkEntityPolicy().getSourceSubEntryKey());
		}
		// A blank field list is not reported, even in GroupByField mode.
		if (groupByMode == GroupByMode.GroupByField && StringUtils.isNotBlank(groupByField)){
			CheckPoint checkPoint1 = new CheckPoint(checkPoint, ResManager.loadKDString("单据分组", "GroupByPolicy_1", "bos-entity-core"));
			checkGroupField(srcMainType, srcEntityKeys, groupByField, checkPoint1, checkResult);
		}
		if (groupByMode2 == GroupByMode.GroupByField && StringUtils.isNotBlank(groupByField2)){
			CheckPoint checkPoint2 = new CheckPoint(checkPoint, ResManager.loadKDString("单据体分组", "GroupByPolicy_2", "bos-entity-core"));
			checkGroupField(srcMainType, srcEntityKeys, groupByField2, checkPoint2, checkResult);
		}
		if (groupByMode3 == GroupByMode.GroupByField && StringUtils.isNotBlank(groupByField3)){
			CheckPoint checkPoint3 = new CheckPoint(checkPoint, ResManager.loadKDString("子单据体分组", "GroupByPolicy_3", "bos-entity-core"));
			checkGroupField(srcMainType, srcEntityKeys, groupByField3, checkPoint3, checkResult);
		}
	}

	private void checkGroupField(MainEntityType srcMainType, HashSet<String> srcEntityKeys, String groupField, CheckPoint checkPoint, CheckResult checkResult) {
		// Each comma-separated key is checked on its own; for example, "a,b" checks a and then b,
		// and keys that do not resolve on the source type are skipped without a message.
		String[] fldKeys = StringUtils.split(groupField, ",");
		for (String key : fldKeys) {
			DynamicProperty prop = RowDataModel.findProperty(srcMainType, key);
			// A resolved field fails when its owning entity's name is not in srcEntityKeys, and
			// each such field adds one message.
			if (prop != null && !srcEntityKeys.contains(prop.getParent().getName())){
				String errMsg = String.format(ResManager.loadKDString("字段[%s]不是关联主实体的字段，不能作为分组字段", "GroupByPolicy_4", "bos-entity-core"),
						prop.getDisplayName().toString());
				checkResult.addErrorMessage(checkPoint, errMsg);
			}
		}
	}
}
