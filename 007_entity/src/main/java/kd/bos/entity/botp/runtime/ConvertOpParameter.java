/*
 * Collects the inputs of a conversion operation: entity and app, operation type, the bills and
 * selected list rows, target page id, and the default target, source and rule. It also holds
 * permission and rule-selection flags, the entries to clear and custom string parameters. The
 * no-argument constructor fills in defaults, and everything else is set through plain accessors.
 */
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.script.annotations.KSObject;

/**
 * 转换操作的参数
 */
@KSObject
public class ConvertOpParameter {
	private String appId;
	private String entityNumber; //单据标识
	private ConvertOpType opType; //单据操作类型
	private List<ConvertBill> bills; //单据清单
	private ListSelectedRowCollection selectedRows; //界面选择数据
	private String targetBillPageId; //目标单页面ID
	private String defTargetBill; //默认目标单标识
	private String defSourceBill; //默认源单标识
	private String defRuleId;
	private boolean hasRight; // 是否有下推权限
	private List<String> clearEntrys; // 生成目标单时需清理的目标单分录标识
	private Map<String, String> customParams;
	private boolean mustSelectRule;
	
	public ConvertOpParameter() {
		// Defaults to Push. bills, clearEntrys and customParams start empty rather than null,
		// while the other object fields stay null and both flags stay false.
		this.opType = ConvertOpType.Push;
		this.bills = new ArrayList<ConvertBill>();
		// Zero initial capacity: the list grows on the first add.
		this.clearEntrys = new ArrayList<>(0);
		this.customParams = new HashMap<>(0);
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	public ConvertOpType getOpType() {
		return opType;
	}

	public void setOpType(ConvertOpType opType) {
		this.opType = opType;
	}

	/**
	 * Returns the live list, so adding to it changes this parameter object.
	 */
	public List<ConvertBill> getBills() {
		return bills;
	}

	/**
	 * Passing null replaces the empty default, and callers of getBills then see null.
	 */
	public void setBills(List<ConvertBill> bills) {
		this.bills = bills;
	}

	public ListSelectedRowCollection getSelectedRows() {
		return selectedRows;
	}

	public void setSelectedRows(ListSelectedRowCollection selectedRows) {
		this.selectedRows = selectedRows;
	}

	public String getTargetBillPageId() {
		return targetBillPageId;
	}

	public void setTargetBillPageId(String targetBillPageId) {
		this.targetBillPageId = targetBillPageId;
	}

	public String getDefTargetBill() {
		return defTargetBill;
	}

	public void setDefTargetBill(String defTargetBill) {
		this.defTargetBill = defTargetBill;
	}

	public String getDefSourceBill() {
		return defSourceBill;
	}

	public void setDefSourceBill(String defSourceBill) {
		this.defSourceBill = defSourceBill;
	}

	public String getDefRuleId() {
		return defRuleId;
	}

	public void setDefRuleId(String defRuleId) {
		this.defRuleId = defRuleId;
	}

	public boolean isHasRight() {
		return hasRight;
	}

	public void setHasRight(boolean hasRight) {
		this.hasRight = hasRight;
	}

	public boolean isMustSelectRule() {
		return mustSelectRule;
	}

	public void setMustSelectRule(boolean mustSelectRule) {
		this.mustSelectRule = mustSelectRule;
	}

	public List<String> getClearEntrys() {
		return clearEntrys;
	}

	public void setClearEntrys(List<String> clearEntrys) {
		this.clearEntrys = clearEntrys;
	}

	public Map<String, String> getCustomParams() {
		return customParams;
	}

	/**
	 * Replaces the whole map rather than merging into it.
	 */
	public void setCustomParams(Map<String, String> customParams) {
		this.customParams = customParams;
	}
	
}
