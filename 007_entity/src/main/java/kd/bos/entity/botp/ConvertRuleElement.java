/*
 * Holds one conversion rule as a bean that can be serialized through its ORM type. The annotated
 * getters define the properties the JSON serializer reads and writes: simple ones as values, and
 * conditions and policies as nested objects. A new rule starts enabled and visible, with an empty
 * instance of each policy, so check can call the policies without null tests. check first resolves
 * both entity types and records an error for each one that is blank or unknown. Only when both
 * types exist does it go on to the run condition, the policies and the business rules, all of
 * which report into the same CheckResult.
 */
package kd.bos.entity.botp;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/**
 * 单据转换规则：from which source entity to which target entity, on which condition, and how rows
 * link, bill types map, fields map, rows group, source rows are filtered, business rules run and
 * plug-ins are called.
 */
public class ConvertRuleElement {

	/**
	 * Resource project passed to ResManager for every check message in this class.
	 */
	private static final String BOS_ENTITY_CORE = "bos-entity-core";

	/**
	 * Primary key of the rule; check uses it as the checkpoint label when the name is null or
	 * blank.
	 */
	private String id;
	private LocaleString name;
	private String sourceEntityNumber;
	private String targetEntityNumber;
	/**
	 * The constructor sets enabled and visible to true, while defRule and autoSave keep Java's
	 * default of false.
	 */
	private boolean enabled;
	private boolean visibled;
	private boolean defRule;
	private boolean autoSave;
	/**
	 * Null by default; check then skips the condition check entirely.
	 */
	private CRCondition runCondition;
	private LinkEntityPolicy linkEntityPolicy;
	private BillTypeMapPolicy billTypeMapPolicy;
	private FieldMapPolicy fieldMapPolicy;
	private GroupByPolicy groupByPolicy;
	private FilterPolicy filterPolicy;
	private BizRulePolicy bizRulePolicy;
	private PlugInPolicy plugInPolicy;
	/**
	 * Starts as an empty OptionPolicy, like the policies the constructor creates, but check never
	 * looks at it.
	 */
	private OptionPolicy optionPolicy = new OptionPolicy();

	/**
	 * A new rule is enabled and visible to business users, and has every policy, empty.
	 */
	public ConvertRuleElement() {
		this.name = new LocaleString();
		this.enabled = true;
		this.visibled = true;
		// check calls the link, field map, group-by, filter, business rule and plug-in policies
		// directly, so each of them starts as an empty, non-null instance.
		this.linkEntityPolicy = new LinkEntityPolicy();
		this.billTypeMapPolicy = new BillTypeMapPolicy();
		this.fieldMapPolicy = new FieldMapPolicy();
		this.groupByPolicy = new GroupByPolicy();
		this.filterPolicy = new FilterPolicy();
		this.bizRulePolicy = new BizRulePolicy();
		this.plugInPolicy = new PlugInPolicy();
	}

	/**
	 * Marked as the primary key of the rule's ORM type, which the serializer in ConvertRuleCache
	 * builds from this class.
	 */
	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Per-language name; check builds its checkpoint label from the toString of this value.
	 */
	@SimplePropertyAttribute
	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	@SimplePropertyAttribute
	public String getSourceEntityNumber() {
		return sourceEntityNumber;
	}

	public void setSourceEntityNumber(String sourceEntityNumber) {
		this.sourceEntityNumber = sourceEntityNumber;
	}

	@SimplePropertyAttribute
	public String getTargetEntityNumber() {
		return targetEntityNumber;
	}

	public void setTargetEntityNumber(String targetEntityNumber) {
		this.targetEntityNumber = targetEntityNumber;
	}

	@SimplePropertyAttribute
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * 对业务人员可见
	 */
	@SimplePropertyAttribute
	public boolean isVisibled() {
		return visibled;
	}

	public void setVisibled(boolean visibled) {
		this.visibled = visibled;
	}

	/**
	 * The rule taken when a source and target pair has several.
	 */
	@SimplePropertyAttribute
	public boolean isDefRule() {
		return defRule;
	}

	public void setDefRule(boolean defRule) {
		this.defRule = defRule;
	}

	/**
	 * The target bills are saved (正式暂存) as soon as they are created.
	 */
	@SimplePropertyAttribute
	public boolean isAutoSave() {
		return autoSave;
	}

	public void setAutoSave(boolean autoSave) {
		this.autoSave = autoSave;
	}

	/**
	 * The condition a source bill must meet for the rule to run; null runs it on every bill.
	 */
	@ComplexPropertyAttribute
	public CRCondition getRunCondition() {
		return runCondition;
	}

	public void setRunCondition(CRCondition runCondition) {
		this.runCondition = runCondition;
	}

	/**
	 * Complex properties are written and read as nested objects of their own ORM types.
	 */
	@ComplexPropertyAttribute
	public LinkEntityPolicy getLinkEntityPolicy() {
		return linkEntityPolicy;
	}

	public void setLinkEntityPolicy(LinkEntityPolicy linkEntityPolicy) {
		this.linkEntityPolicy = linkEntityPolicy;
	}

	@ComplexPropertyAttribute
	public BillTypeMapPolicy getBillTypeMapPolicy() {
		return billTypeMapPolicy;
	}

	public void setBillTypeMapPolicy(BillTypeMapPolicy billTypeMapPolicy) {
		this.billTypeMapPolicy = billTypeMapPolicy;
	}

	@ComplexPropertyAttribute
	public FieldMapPolicy getFieldMapPolicy() {
		return fieldMapPolicy;
	}

	public void setFieldMapPolicy(FieldMapPolicy fieldMapPolicy) {
		this.fieldMapPolicy = fieldMapPolicy;
	}

	@ComplexPropertyAttribute
	public GroupByPolicy getGroupByPolicy() {
		return groupByPolicy;
	}

	public void setGroupByPolicy(GroupByPolicy groupByPolicy) {
		this.groupByPolicy = groupByPolicy;
	}

	@ComplexPropertyAttribute
	public FilterPolicy getFilterPolicy() {
		return filterPolicy;
	}

	public void setFilterPolicy(FilterPolicy filterPolicy) {
		this.filterPolicy = filterPolicy;
	}

	@ComplexPropertyAttribute
	public BizRulePolicy getBizRulePolicy() {
		return bizRulePolicy;
	}

	public void setBizRulePolicy(BizRulePolicy bizRulePolicy) {
		this.bizRulePolicy = bizRulePolicy;
	}

	@ComplexPropertyAttribute
	public PlugInPolicy getPlugInPolicy() {
		return plugInPolicy;
	}

	public void setPlugInPolicy(PlugInPolicy plugInPolicy) {
		this.plugInPolicy = plugInPolicy;
	}

	/**
	 * The rule's run options (such as reading only the source bill's own tables).
	 */
	@ComplexPropertyAttribute
	public OptionPolicy getOptionPolicy() {
		return optionPolicy;
	}

	public void setOptionPolicy(OptionPolicy optionPolicy) {
		this.optionPolicy = optionPolicy;
	}

	/**
	 * 检查规则：源单、目标单须存在，再按源单、目标单检查运行条件及各策略；返回checkResult是否无错
	 */
	public boolean check(CheckPoint parentPoint, CheckResult checkResult) {
		// Label example: with a blank name and id "r1" the checkpoint is "r1", and any non-blank
		// name takes precedence over the id.
		String ruleName = name == null || StringUtils.isBlank(name.toString()) ? id : name.toString();
		CheckPoint checkPoint = new CheckPoint(parentPoint, ruleName);
		// Both types are loaded before the null test, so a rule lacking both source and target
		// gets two errors rather than one.
		MainEntityType srcMainType = loadEntityType(sourceEntityNumber, checkPoint, checkResult,
				ResManager.loadKDString("源单不能为空", "ConvertRuleElement_0", BOS_ENTITY_CORE),
				ResManager.loadKDString("源单已经不存在了", "ConvertRuleElement_1", BOS_ENTITY_CORE));
		MainEntityType tgtMainType = loadEntityType(targetEntityNumber, checkPoint, checkResult,
				ResManager.loadKDString("目标单不能为空", "ConvertRuleElement_2", BOS_ENTITY_CORE),
				ResManager.loadKDString("目标单已经不存在了", "ConvertRuleElement_3", BOS_ENTITY_CORE));
		// Without both types there is nothing to resolve the policies' fields against, so the
		// method stops and returns false.
		if (srcMainType == null || tgtMainType == null) {
			return false;
		}
		// The run condition is checked against the source type only, under its own child
		// checkpoint.
		if (runCondition != null) {
			runCondition.check(srcMainType, new CheckPoint(checkPoint,
					ResManager.loadKDString("启用条件", "ConvertRuleElement_4", BOS_ENTITY_CORE)), checkResult);
		}
		// Each policy is given both types and this rule, and writes its own errors; the calls run
		// one after another regardless of what earlier ones recorded.
		linkEntityPolicy.check(srcMainType, tgtMainType, this, checkPoint, checkResult);
		fieldMapPolicy.check(srcMainType, tgtMainType, this, checkPoint, checkResult);
		groupByPolicy.check(srcMainType, tgtMainType, this, checkPoint, checkResult);
		filterPolicy.check(srcMainType, tgtMainType, this, checkPoint, checkResult);
		// Business rules are checked against the target type, and all of them are grouped under
		// one child checkpoint.
		CheckPoint bizRulePoint = new CheckPoint(checkPoint, ResManager.loadKDString("业务规则", "ConvertRuleElement_5", BOS_ENTITY_CORE));
		for (CRBizRuleElement bizRule : bizRulePolicy.getActions()) {
			bizRule.check(tgtMainType, bizRulePoint, checkResult);
		}
		plugInPolicy.check(srcMainType, tgtMainType, this, checkPoint, checkResult);
		// The result is read from checkResult rather than from this method's own steps.
		return checkResult.isPass();
	}

	/**
	 * Records blankMsg for an empty number without doing a lookup, or missingMsg when the metadata
	 * cache knows no such entity; returns null in both cases.
	 */
	private static MainEntityType loadEntityType(String number, CheckPoint checkPoint, CheckResult checkResult, String blankMsg, String missingMsg) {
		if (StringUtils.isBlank(number)) {
			checkResult.addErrorMessage(checkPoint, blankMsg);
			return null;
		}
		MainEntityType type = EntityMetadataCache.getDataEntityType(number);
		if (type == null) {
			checkResult.addErrorMessage(checkPoint, missingMsg);
		}
		return type;
	}
}
