package kd.bos.entity.botp;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 单据转换规则：from which source entity to which target entity, on which condition, and how rows
 * link, bill types map, fields map, rows group, source rows are filtered, business rules run and
 * plug-ins are called.
 */
public class ConvertRuleElement {

	private String id;
	private LocaleString name;
	private String sourceEntityNumber;
	private String targetEntityNumber;
	private boolean enabled;
	private boolean visibled;
	private boolean defRule;
	private boolean autoSave;
	private CRCondition runCondition;
	private LinkEntityPolicy linkEntityPolicy;
	private BillTypeMapPolicy billTypeMapPolicy;
	private FieldMapPolicy fieldMapPolicy;
	private GroupByPolicy groupByPolicy;
	private FilterPolicy filterPolicy;
	private BizRulePolicy bizRulePolicy;
	private PlugInPolicy plugInPolicy;

	/**
	 * A new rule is enabled and visible to business users, and has every policy, empty.
	 */
	public ConvertRuleElement() {
		this.name = new LocaleString();
		this.enabled = true;
		this.visibled = true;
		this.linkEntityPolicy = new LinkEntityPolicy();
		this.billTypeMapPolicy = new BillTypeMapPolicy();
		this.fieldMapPolicy = new FieldMapPolicy();
		this.groupByPolicy = new GroupByPolicy();
		this.filterPolicy = new FilterPolicy();
		this.bizRulePolicy = new BizRulePolicy();
		this.plugInPolicy = new PlugInPolicy();
	}

	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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
}
