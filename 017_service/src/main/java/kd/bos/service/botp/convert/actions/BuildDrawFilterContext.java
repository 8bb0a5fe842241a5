/*
 * Gathers once the inputs that every BuildDrawFilter part reads. The constructor takes the target
 * bill from the BeforeDrawArgs and wraps it in an extended set. It then works out from the rule's
 * link policy which source entry and sub-entry the rule links at, and the getters only hand these
 * values out.
 */
package kd.bos.service.botp.convert.actions;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.botp.LinkEntityPolicy;
import kd.bos.entity.botp.runtime.BeforeDrawArgs;
import kd.bos.service.botp.convert.SingleRuleContext;
import kd.bos.service.botp.convert.SingleRuleResultManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * What the filters of a draw are built from: the rule, the target bill being filled, and the
 * source entry (and sub-entry) the rule links at.
 */
class BuildDrawFilterContext {

	private SingleRuleContext ruleContext;
	private SingleRuleResultManager ruleResultManager;
	private DynamicObject targetDataEntity;
	private ExtendedDataEntitySet targetExtDataSet;
	private EntityType sourceEntry;
	private EntityType sourceSubEntry;

	BuildDrawFilterContext(SingleRuleContext ruleContext, SingleRuleResultManager ruleResultManager) {
		this.ruleContext = ruleContext;
		this.ruleResultManager = ruleResultManager;
		BeforeDrawArgs args = (BeforeDrawArgs) ruleContext.getContext().getInputArgs();
		// The cast assumes the run's input is BeforeDrawArgs; the lambda lets the args load
		// referenced base data through the business data helper.
		this.targetDataEntity = args.getTargetDataEntity((objs, type) -> BusinessDataServiceHelper.loadRefence(objs, type));
		this.targetExtDataSet = new ExtendedDataEntitySet();
		// With no target bill the extended set stays empty instead of parsing an array holding
		// null.
		if (this.targetDataEntity != null) {
			this.targetExtDataSet.Parse(new DynamicObject[] { this.targetDataEntity }, getTargetMainType());
		}
		LinkEntityPolicy policy = ruleContext.getRule().getLinkEntityPolicy();
		// The sub-entry key takes precedence over the entry key, so a rule that links at a
		// sub-entry resolves to that sub-entry.
		String srcKey = StringUtils.isNotBlank(policy.getSourceSubEntryKey()) ? policy.getSourceSubEntryKey()
				: policy.getSourceEntryKey();
		EntityType srcEntity = StringUtils.isBlank(srcKey) ? null
				: getSourceMainType().getAllEntities().get(srcKey);
		// For a sub-entry its parent becomes the entry, and for an entry only the entry is set. A
		// key naming the bill head, a key not found, or a blank key leaves both null.
		if (srcEntity instanceof SubEntryType) {
			this.sourceSubEntry = srcEntity;
			this.sourceEntry = (EntityType) srcEntity.getParent();
		} else if (srcEntity != null && !(srcEntity instanceof BillEntityType)) {
			this.sourceEntry = srcEntity;
		}
	}

	public SingleRuleContext getRuleContext() {
		return ruleContext;
	}

	public SingleRuleResultManager getRuleResultManager() {
		return ruleResultManager;
	}

	public BillEntityType getSourceMainType() {
		return ruleContext.getContext().getSourceMainType();
	}

	public BillEntityType getTargetMainType() {
		return ruleContext.getContext().getTargetMainType();
	}

	/**
	 * The target bill being filled; null when the caller gave none.
	 */
	public DynamicObject getTargetDataEntity() {
		return targetDataEntity;
	}

	public ExtendedDataEntitySet getTargetExtDataSet() {
		return targetExtDataSet;
	}

	/**
	 * The source entry the rule links at; null when it links at the bill head.
	 */
	public EntityType getSourceEntry() {
		return sourceEntry;
	}

	public EntityType getSourceSubEntry() {
		return sourceSubEntry;
	}
}
