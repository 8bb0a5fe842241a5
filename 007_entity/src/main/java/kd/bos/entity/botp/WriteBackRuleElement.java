/*
 * Holds one write-back rule and validates it. The rule maps formulas on a target bill onto commit
 * fields of a source bill, optional row and whole-bill close settings, excess-amount control
 * settings and business rules. Enum settings are exposed twice: as enums for script callers and as
 * strings for the property attributes, converted with name() and valueOf(). check() resolves both
 * bills' metadata, validates the required fields and the formulas, and then validates the close,
 * business-rule and excess settings against the single source entity the formulas write to. Every
 * error goes into a shared CheckResult under nested CheckPoints.
 */
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.LinkSetElement;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.formula.FormulaEngine;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 反写规则
 */
@KSObject
public class WriteBackRuleElement {

	/**
	 * BOS-Entity-Core常量
	 */
	private static final String BOS_ENTITY_CORE = "bos-entity-core";
	private String id;
	private LocaleString name;
	private long oriVersion;
	private long extVersion;
	private String sourceEntityNumber;
	private String targetEntityNumber;
	/**
	 * sysStatus and custStatus together decide isNormual(); both must keep the constant values
	 * below for the rule to count as usable.
	 */
	private String sysStatus;
	private String custStatus;
	private static final String SYSSTATUS_NORMUAL = "0";
	private static final String CUSTSTATUS_NORMUAL = "1";
	/**
	 * Stored as an enum, but persisted through getOp/setOp as its constant name; the other
	 * enum-typed fields below follow the same pattern.
	 */
	private WriteBackOpType opType;
	private DistributeType distributeType;
	/**
	 * Has no setter, so callers and deserialization fill this list through getFormulas();
	 * checkFormula ignores entries whose isDisabled() is true.
	 */
	private List<WriteBackFormula> formulas;
	/**
	 * May stay null; checkCloseBill only requires it once entryCloseFieldKey is set.
	 */
	private CRCondition closeCheckCondition;
	private String entryCloseFieldKey;
	private String entryCloseFieldSuccesStatus;
	private String entryCloseFieldFailStatus;
	private BillCloseType billCloseType;
	private String billCloseFieldKey;
	private String billCloseFieldSuccesStatus;
	private String billCloseFieldFailStatus;
	/**
	 * CanExcellAlways skips every excess check, and SelectByFormula additionally requires
	 * excessTypeSelectCondition and two different excessSelectTrue/excessSelectFalse values; any
	 * other value needs only excessCheckConditon.
	 */
	private ExcessCheckType excessCheckType;
	private CRCondition excessTypeSelectCondition;
	private ExcessCheckType excessSelectTrue;
	private ExcessCheckType excessSelectFalse;
	private CRCondition excessCheckConditon;
	private LocaleString excessCheckMessage;
	private List<WriteBackBizRule> bizRules;

	/**
	 * 校验版本的时间（毫秒）
	 */
	private transient long checkVersionTimeMillis;

	/**
	 * 缓存的版本
	 */
	private String cacheVersion;

	/**
	 * 构造函数
	 */
	public WriteBackRuleElement() {
		// Lists and LocaleStrings start empty rather than null, so check() can call
		// formulas.isEmpty() and getName().toString() without null guards on a fresh instance.
		this.formulas = new ArrayList<>();
		this.bizRules = new ArrayList<>();
		this.name = new LocaleString();
		this.oriVersion = 0;
		this.extVersion = 0;
		// With these two defaults a new rule passes isNormual() until either status is changed.
		this.sysStatus = SYSSTATUS_NORMUAL;
		this.custStatus = CUSTSTATUS_NORMUAL;
		// Every enum field gets a default so the string getters, which call name(), work before
		// any setter runs.
		this.opType = WriteBackOpType.Save;
		this.distributeType = DistributeType.TopDown;
		this.billCloseType = BillCloseType.AllRowsClosed;
		this.excessCheckType = ExcessCheckType.CanExcellAlways;
		this.excessSelectTrue = ExcessCheckType.CanExcellAlways;
		this.excessSelectFalse = ExcessCheckType.CanExcellAlways;
		this.excessCheckMessage = new LocaleString();
	}

	/**
	 * 规则识别ID
	 * 
	 * @return
	 */
	@SimplePropertyAttribute(isPrimaryKey = true)
	@KSMethod
	public String getId() {
		return id;
	}

	/**
	 * 规则识别ID
	 * 
	 * @param id
	 *            规则识别ID
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 所有者原始版本
	 * 
	 * @return
	 */
	@SimplePropertyAttribute
	@KSMethod
	public long getOriVersion() {
		return oriVersion;
	}

	/**
	 * 所有者原始版本
	 * 
	 * @param oriVersion
	 *            所有者原始版本
	 */
	public void setOriVersion(long oriVersion) {
		this.oriVersion = oriVersion;
	}

	/**
	 * 层次化版本
	 * 
	 * @return
	 */
	@SimplePropertyAttribute
	@KSMethod
	public long getExtVersion() {
		return extVersion;
	}

	/**
	 * 层次化版本
	 * 
	 * @param extVersion
	 *            层次化版本
	 */
	public void setExtVersion(long extVersion) {
		this.extVersion = extVersion;
	}

	/**
	 * 显示名称
	 * 
	 * @return
	 */
	@SimplePropertyAttribute
	@KSMethod
	public LocaleString getName() {
		return name;
	}

	/**
	 * 显示名称
	 * 
	 * @param name
	 *            显示名称
	 */
	public void setName(LocaleString name) {
		this.name = name;
	}

	/**
	 * 反写源单
	 * 
	 * @return
	 */
	@SimplePropertyAttribute
	@KSMethod
	public String getSourceEntityNumber() {
		return sourceEntityNumber;
	}

	/**
	 * 反写源单
	 * 
	 * @param sourceEntityNumber
	 *            反写源单
	 */
	public void setSourceEntityNumber(String sourceEntityNumber) {
		this.sourceEntityNumber = sourceEntityNumber;
	}

	/**
	 * 反写目标单
	 * 
	 * @return
	 */
	@SimplePropertyAttribute
	@KSMethod
	public String getTargetEntityNumber() {
		return targetEntityNumber;
	}

	/**
	 * 反写目标单
	 * 
	 * @param targetEntityNumber
	 *            反写目标单
	 */
	public void setTargetEntityNumber(String targetEntityNumber) {
		this.targetEntityNumber = targetEntityNumber;
	}

	/**
	 * 系统状态
	 * 
	 * @return
	 */
	@SimplePropertyAttribute
	@KSMethod
	public String getSysStatus() {
		return sysStatus;
	}

	/**
	 * 系统状态
	 * 
	 * @param sysStatus
	 *            系统状态
	 */
	public void setSysStatus(String sysStatus) {
		this.sysStatus = sysStatus;
	}

	/**
	 * 自定义状态
	 * 
	 * @return
	 */
	@SimplePropertyAttribute
	@KSMethod
	public String getCustStatus() {
		return custStatus;
	}

	/**
	 * 自定义状态
	 * 
	 * @param custStatus
	 *            自定义状态
	 */
	public void setCustStatus(String custStatus) {
		this.custStatus = custStatus;
	}

	/**
	 * 规则是否可用
	 * 
	 * @return
	 */
	@KSMethod
	public boolean isNormual() {
		// Comparing the constant against the field means a null status yields false rather than an
		// exception; for example sysStatus "0" with custStatus "0" is not normal.
		if (!SYSSTATUS_NORMUAL.equals(sysStatus) || !CUSTSTATUS_NORMUAL.equals(custStatus))
			return false;

		return true;
	}

	/**
	 * 反写操作时机，关联的显示操作，比如保存、提交、审核等
	 * 
	 * @return
	 */
	@KSMethod
	public WriteBackOpType getOpType() {
		return opType;
	}

	/**
	 * 反写操作时机，关联的显示操作，比如保存、提交、审核等
	 * 
	 * @param opType
	 *            反写操作时机，关联的显示操作，比如保存、提交、审核等
	 */
	public void setOpType(WriteBackOpType opType) {
		this.opType = opType;
	}

	/**
	 * 反写操作时机，关联的显示操作，比如保存、提交、审核等
	 * 
	 * @return
	 */
	@SimplePropertyAttribute
	public String getOp() {
		// Throws NullPointerException if setOpType(null) was called earlier.
		return opType.name();
	}

	/**
	 * 反写操作时机，关联的显示操作，比如保存、提交、审核等
	 * 
	 * @param op
	 *            反写操作时机，关联的显示操作，比如保存、提交、审核等
	 */
	public void setOp(String op) {
		// Enum.valueOf throws IllegalArgumentException for a name that matches no constant and
		// NullPointerException for null, so bad persisted text fails here at load time.
		this.opType = WriteBackOpType.valueOf(op);
	}

	/**
	 * 反写分配方式
	 * 
	 * @return
	 */
	@KSMethod
	public DistributeType getDistributeType() {
		return distributeType;
	}

	/**
	 * 反写分配方式
	 * 
	 * @param distributeType
	 *            反写分配方式
	 */
	public void setDistributeType(DistributeType distributeType) {
		this.distributeType = distributeType;
	}

	/**
	 * 反写分配方式
	 * 
	 * @return
	 */
	@SimplePropertyAttribute
	public String getDistribute() {
		return distributeType.name();
	}

	/**
	 * 反写分配方式
	 * 
	 * @param distributeType
	 *            反写分配方式
	 */
	public void setDistribute(String distributeType) {
		// Same conversion rules as setOp: the text must equal a DistributeType constant name
		// exactly.
		this.distributeType = DistributeType.valueOf(distributeType);
	}

	/**
	 * 反写公式
	 * 
	 * @return 反写公式
	 */
	@CollectionPropertyAttribute(collectionItemPropertyType = WriteBackFormula.class)
	@KSMethod
	public List<WriteBackFormula> getFormulas() {
		return formulas;
	}

	/**
	 * 源单行关闭条件
	 * 
	 * @return
	 */
	@ComplexPropertyAttribute
	@KSMethod
	public CRCondition getCloseCheckCondition() {
		return closeCheckCondition;
	}

	/**
	 * 源单行关闭条件
	 * 
	 * @param closeCheckCondition
	 *            源单行关闭条件
	 */
	public void setCloseCheckCondition(CRCondition closeCheckCondition) {
		this.closeCheckCondition = closeCheckCondition;
	}

	/**
	 * 源单行关闭的状态字段
	 * 
	 * @return 源单行关闭的状态字段
	 */
	@SimplePropertyAttribute
	@KSMethod
	public String getEntryCloseFieldKey() {
		return entryCloseFieldKey;
	}

	/**
	 * 源单行关闭的状态字段
	 * 
	 * @param entryCloseFieldKey
	 *            源单行关闭的状态字段
	 */
	public void setEntryCloseFieldKey(String entryCloseFieldKey) {
		this.entryCloseFieldKey = entryCloseFieldKey;
	}

	/**
	 * 源单行关闭，表达关闭的状态字段值
	 * 
	 * @return 源单行关闭，表达关闭的状态字段值
	 */
	@SimplePropertyAttribute
	@KSMethod
	public String getEntryCloseFieldSuccesStatus() {
		return entryCloseFieldSuccesStatus;
	}

	/**
	 * 源单行关闭，表达关闭的状态字段值
	 * 
	 * @param entryCloseFieldSuccesStatus
	 *            源单行关闭，表达关闭的状态字段值
	 */
	public void setEntryCloseFieldSuccesStatus(String entryCloseFieldSuccesStatus) {
		this.entryCloseFieldSuccesStatus = entryCloseFieldSuccesStatus;
	}

	/**
	 * 源单行未关闭，表达未关闭的状态值
	 * 
	 * @return 源单行未关闭，表达未关闭的状态值
	 */
	@SimplePropertyAttribute
	@KSMethod
	public String getEntryCloseFieldFailStatus() {
		return entryCloseFieldFailStatus;
	}

	/**
	 * 源单行未关闭，表达未关闭的状态值
	 * 
	 * @param entryCloseFieldFailStatus
	 *            源单行未关闭，表达未关闭的状态值
	 */
	public void setEntryCloseFieldFailStatus(String entryCloseFieldFailStatus) {
		this.entryCloseFieldFailStatus = entryCloseFieldFailStatus;
	}

	/**
	 * 源单关闭策略
	 * 
	 * @return 源单关闭策略
	 */
	@KSMethod
	public BillCloseType getBillCloseType() {
		return billCloseType;
	}

	/**
	 * 源单关闭策略
	 * 
	 * @param billCloseType
	 */
	public void setBillCloseType(BillCloseType billCloseType) {
		this.billCloseType = billCloseType;
	}

	/**
	 * 源单关闭策略
	 * 
	 * @return 源单关闭策略
	 */
	@SimplePropertyAttribute
	public String getCloseType() {
		return billCloseType.name();
	}

	/**
	 * 源单关闭策略
	 * 
	 * @param billCloseType
	 */
	public void setCloseType(String billCloseType) {
		// The string must name a BillCloseType constant exactly, or valueOf throws.
		this.billCloseType = BillCloseType.valueOf(billCloseType);
	}

	/**
	 * 源单整单关闭的状态字段
	 * 
	 * @return 源单整单关闭的状态字段
	 */
	@SimplePropertyAttribute
	@KSMethod
	public String getBillCloseFieldKey() {
		return billCloseFieldKey;
	}

	/**
	 * 源单整单关闭的状态字段
	 * 
	 * @param billCloseFieldKey
	 *            源单整单关闭的状态字段
	 */
	public void setBillCloseFieldKey(String billCloseFieldKey) {
		this.billCloseFieldKey = billCloseFieldKey;
	}

	/**
	 * 源单整单关闭，表达关闭的状态字段值
	 * 
	 * @return 源单整单关闭，表达关闭的状态字段值
	 */
	@SimplePropertyAttribute
	@KSMethod
	public String getBillCloseFieldSuccesStatus() {
		return billCloseFieldSuccesStatus;
	}

	/**
	 * 源单整单关闭，表达关闭的状态字段值
	 * 
	 * @param billCloseFieldSuccesStatus
	 *            源单整单关闭，表达关闭的状态字段值
	 */
	public void setBillCloseFieldSuccesStatus(String billCloseFieldSuccesStatus) {
		this.billCloseFieldSuccesStatus = billCloseFieldSuccesStatus;
	}

	/**
	 * 源单整单未关闭，表达未关闭的状态值
	 * 
	 * @return 源单整单未关闭，表达未关闭的状态值
	 */
	@SimplePropertyAttribute
	@KSMethod
	public String getBillCloseFieldFailStatus() {
		return billCloseFieldFailStatus;
	}

	/**
	 * 源单整单未关闭，表达未关闭的状态值
	 * 
	 * @param billCloseFieldFailStatus
	 *            源单整单未关闭，表达未关闭的状态值
	 */
	public void setBillCloseFieldFailStatus(String billCloseFieldFailStatus) {
		this.billCloseFieldFailStatus = billCloseFieldFailStatus;
	}

	/**
	 * 超额控制类型
	 * 
	 * @return
	 */
	@KSMethod
	public ExcessCheckType getExcessCheckType() {
		return excessCheckType;
	}

	/**
	 * 超额控制类型
	 * 
	 * @param excessCheckType
	 *            超额控制类型
	 */
	public void setExcessCheckType(ExcessCheckType excessCheckType) {
		this.excessCheckType = excessCheckType;
	}

	/**
	 * 超额控制类型
	 * 
	 * @return
	 */
	@SimplePropertyAttribute
	public String getExcessCheck() {
		return excessCheckType.name();
	}

	/**
	 * 超额控制类型
	 * 
	 * @param excessCheckType
	 */
	public void setExcessCheck(String excessCheckType) {
		// Replaces excessCheckType; the text must match an ExcessCheckType constant name or
		// valueOf throws.
		this.excessCheckType = ExcessCheckType.valueOf(excessCheckType);
	}

	/**
	 * 选择控制策略的条件
	 * 
	 * @return
	 */
	@ComplexPropertyAttribute
	@KSMethod
	public CRCondition getExcessTypeSelectCondition() {
		return excessTypeSelectCondition;
	}

	/**
	 * 选择控制策略的条件
	 * 
	 * @param excessTypeSelectCondition
	 *            选择控制策略的条件
	 */
	public void setExcessTypeSelectCondition(CRCondition excessTypeSelectCondition) {
		this.excessTypeSelectCondition = excessTypeSelectCondition;
	}

	/**
	 * 条件满足，应用控制超额类型
	 * 
	 * @return 条件满足，应用控制超额类型
	 */
	@KSMethod
	public ExcessCheckType getExcessSelectTrue() {
		return excessSelectTrue;
	}

	/**
	 * 条件满足，应用控制超额类型
	 * 
	 * @param excessSelectTrue
	 *            条件满足，应用控制超额类型
	 */
	public void setExcessSelectTrue(ExcessCheckType excessSelectTrue) {
		this.excessSelectTrue = excessSelectTrue;
	}

	/**
	 * 条件满足，应用控制超额类型
	 * 
	 * @return 条件满足，应用控制超额类型
	 */
	@SimplePropertyAttribute
	public String getExcessTrue() {
		return excessSelectTrue.name();
	}

	/**
	 * 条件满足，应用控制超额类型
	 * 
	 * @param excessSelectTrue
	 */
	public void setExcessTrue(String excessSelectTrue) {
		// Only read by checkExcessControl when excessCheckType is SelectByFormula; must name an
		// ExcessCheckType constant.
		this.excessSelectTrue = ExcessCheckType.valueOf(excessSelectTrue);
	}

	/**
	 * 条件不满足，应用控制超额类型
	 * 
	 * @return 条件不满足，应用控制超额类型
	 */
	@KSMethod
	public ExcessCheckType getExcessSelectFalse() {
		return excessSelectFalse;
	}

	/**
	 * 条件不满足，应用控制超额类型
	 * 
	 * @param excessSelectFalse
	 *            条件不满足，应用控制超额类型
	 */
	public void setExcessSelectFalse(ExcessCheckType excessSelectFalse) {
		this.excessSelectFalse = excessSelectFalse;
	}

	/**
	 * 条件不满足，应用控制超额类型
	 * 
	 * @return 条件不满足，应用控制超额类型
	 */
	@SimplePropertyAttribute
	public String getExcessFalse() {
		return excessSelectFalse.name();
	}

	/**
	 * 条件不满足，应用控制超额类型
	 * 
	 * @param excessSelectFalse
	 */
	public void setExcessFalse(String excessSelectFalse) {
		// Paired with excessSelectTrue; checkExcessControl rejects the two being equal under
		// SelectByFormula.
		this.excessSelectFalse = ExcessCheckType.valueOf(excessSelectFalse);
	}

	/**
	 * 超额检查条件
	 * 
	 * @return 超额检查条件
	 */
	@ComplexPropertyAttribute
	@KSMethod
	public CRCondition getExcessCheckConditon() {
		return excessCheckConditon;
	}

	/**
	 * 超额检查条件
	 * 
	 * @param excessCheckConditon
	 *            超额检查条件
	 */
	public void setExcessCheckConditon(CRCondition excessCheckConditon) {
		this.excessCheckConditon = excessCheckConditon;
	}

	/**
	 * 超额时提示的错误信息
	 * 
	 * @return 超额时提示的错误信息
	 */
	@SimplePropertyAttribute
	@KSMethod
	public LocaleString getExcessCheckMessage() {
		return excessCheckMessage;
	}

	/**
	 * 超额时提示的错误信息
	 * 
	 * @param excessCheckMessage
	 *            超额时提示的错误信息
	 */
	public void setExcessCheckMessage(LocaleString excessCheckMessage) {
		this.excessCheckMessage = excessCheckMessage;
	}

	/**
	 * 业务规则
	 * 
	 * @return 业务规则
	 */
	@CollectionPropertyAttribute(collectionItemPropertyType = WriteBackBizRule.class)
	@KSMethod
	public List<WriteBackBizRule> getBizRules() {
		return bizRules;
	}

	/**
	 * 缓存的版本
	 * 
	 * @return 缓存的版本
	 */
	public String getCacheVersion() {
		return cacheVersion;
	}

	/**
	 * 缓存的版本
	 * 
	 * @param cacheVersion
	 *            缓存的版本
	 */
	public void setCacheVersion(String cacheVersion) {
		this.cacheVersion = cacheVersion;
	}

	public long getCheckVersionTimeMillis() {
		return checkVersionTimeMillis;
	}

	public void setCheckVersionTimeMillis(long checkVersionTimeMillis) {
		this.checkVersionTimeMillis = checkVersionTimeMillis;
	}

	/**
	 * 检查反写规则定义
	 * 
	 * @return
	 */
	public boolean check(CheckPoint parentPoint, CheckResult checkResult) {

		// A null name falls back to a generic label so the check point still has a caption;
		// checkMustInput reports the missing name separately.
		String ruleName = getName() == null
				? ResManager.loadKDString("反写规则", "WriteBackRuleElement_0", BOS_ENTITY_CORE)
				: getName().toString();
		// All messages from this rule and its sub-checks nest under this point, so they are
		// grouped by rule name in the result.
		CheckPoint checkPoint = new CheckPoint(parentPoint, ruleName);

		MainEntityType srcMainType = null;
		MainEntityType tgtMainType = null;

		// Source and target are checked independently so that one pass can report both a missing
		// source and a missing target.
		if (StringUtils.isBlank(getSourceEntityNumber())) {
			checkResult.addErrorMessage(checkPoint,
					ResManager.loadKDString("反写源单不能为空", "WriteBackRuleElement_1", BOS_ENTITY_CORE));
		} else {
			// A non-blank number that no longer resolves to metadata is reported as a deleted bill
			// rather than an empty setting.
			srcMainType = EntityMetadataCache.getDataEntityType(getSourceEntityNumber());
			if (srcMainType == null) {
				checkResult.addErrorMessage(checkPoint,
						ResManager.loadKDString("反写源单已经不存在了", "WriteBackRuleElement_2", BOS_ENTITY_CORE));
			}
		}

		if (StringUtils.isBlank(getTargetEntityNumber())) {
			checkResult.addErrorMessage(checkPoint,
					ResManager.loadKDString("反写目标单不能为空", "WriteBackRuleElement_3", BOS_ENTITY_CORE));
		} else {
			tgtMainType = EntityMetadataCache.getDataEntityType(getTargetEntityNumber());
			if (tgtMainType == null) {
				checkResult.addErrorMessage(checkPoint,
						ResManager.loadKDString("反写目标单已经不存在了", "WriteBackRuleElement_4", BOS_ENTITY_CORE));
			}
		}

		// Every later check needs both entity types, so validation stops here and returns false
		// whatever checkResult already holds.
		if (srcMainType == null || tgtMainType == null) {
			return false;
		}

		// Errors added here do not stop the remaining checks; they only affect the final isPass().
		checkMustInput(srcMainType, tgtMainType, checkPoint, checkResult);

		// The returned set holds the entity names that the passing formulas' source commit fields
		// belong to.
		HashSet<String> srcEntityKeys = checkFormula(srcMainType, tgtMainType, checkPoint, checkResult);

		// Close, business-rule and excess checks need exactly one source entity. With zero (no
		// formula passed) or more than one (checkFormula already reported it), they are skipped.
		if (srcEntityKeys.size() == 1) {

			String srcEntityKey = srcEntityKeys.iterator().next();

			checkCloseBill(srcMainType, tgtMainType, srcEntityKey, checkPoint, checkResult);

			checkBizRule(srcMainType, tgtMainType, srcEntityKey, checkPoint, checkResult);

			checkExcessControl(srcMainType, tgtMainType, srcEntityKey, checkPoint, checkResult);
		}

		// Reports the whole shared result, so errors the caller recorded before this call also
		// make it false.
		return checkResult.isPass();
	}

	private void checkMustInput(MainEntityType srcMainType, MainEntityType tgtMainType, CheckPoint parentPoint,
			CheckResult checkResult) {
		if (StringUtils.isBlank(getId())) {
			checkResult.addErrorMessage(parentPoint,
					ResManager.loadKDString("规则标识(id)不能为空", "WriteBackRuleElement_5", BOS_ENTITY_CORE));
		}

		// A name object whose text is blank counts as missing, the same as a null name.
		if (getName() == null || StringUtils.isBlank(getName().toString())) {
			checkResult.addErrorMessage(parentPoint,
					ResManager.loadKDString("规则名称(name)不能为空", "WriteBackRuleElement_6", BOS_ENTITY_CORE));
		}
	}

	private HashSet<String> checkFormula(MainEntityType srcMainType, MainEntityType tgtMainType,
			CheckPoint parentPoint, CheckResult checkResult) {
		CheckPoint checkPoint = new CheckPoint(parentPoint,
				ResManager.loadKDString("反写公式", "WriteBackRuleElement_7", BOS_ENTITY_CORE));
		HashSet<String> srcEntityKeys = new HashSet<>();
		// An empty list yields an error and an empty key set, which makes check() skip the
		// entity-dependent checks.
		if (formulas.isEmpty()) {
			checkResult.addErrorMessage(checkPoint,
					ResManager.loadKDString("必须设置反写公式", "WriteBackRuleElement_8", BOS_ENTITY_CORE));
			return srcEntityKeys;
		}

		List<WriteBackFormula> passFormulas = new ArrayList<WriteBackFormula>();
		int enabledCount = 0;
		// Disabled formulas are neither counted nor validated; only enabled ones that pass their
		// own check go on to the entity analysis.
		for (WriteBackFormula formula : formulas) {
			if (formula.isDisabled())
				continue;

			enabledCount++;
			if (formula.check(srcMainType, tgtMainType, checkPoint, checkResult)) {
				passFormulas.add(formula);
			}
		}

		// For example, three formulas that are all disabled give enabledCount 0 and this error,
		// not the empty-list error above.
		if (enabledCount == 0) {
			checkResult.addErrorMessage(checkPoint,
					ResManager.loadKDString("必须启用反写公式", "WriteBackRuleElement_9", BOS_ENTITY_CORE));
			return srcEntityKeys;
		}

		// Enabled formulas exist but none passed its own check, so there is nothing left to
		// analyse and no further message is added here.
		if (passFormulas.isEmpty()) {
			return srcEntityKeys;
		}

		// Collects the parent entity keys of the target bill's link set items. With no link set
		// the set stays empty, so any formula that reads a target field is reported below.
		LinkSetElement linkSet = EntityMetadataCache.getLinkSet(tgtMainType.getName());
		HashSet<String> linkEntityKeys = new HashSet<>();
		if (linkSet != null && !linkSet.getItems().isEmpty()) {
			for (LinkSetItemElement linkSetItem : linkSet.getItems()) {
				linkEntityKeys.add(linkSetItem.getParentEntityKey());
			}
		}

		HashSet<String> formulaEntityKeys = new HashSet<>();
		for (WriteBackFormula formula : passFormulas) {

			String exp = formula.getFormula().getExpression();

			// An expression with no variables names no target entity, so it adds nothing to
			// formulaEntityKeys but still contributes its source entity below.
			String[] fldKeys = FormulaEngine.extractVariables(exp);
			if (fldKeys.length > 0) {
				EntityType entityType = null;

				// Groups field captions by their owning entity so that the error message can list
				// exactly the fields taken from the offending entity.
				Map<EntityType, List<String>> fldNames = new HashMap<EntityType, List<String>>();

				for (String fldKey : fldKeys) {
					DynamicProperty prop = RowDataModel.findProperty(tgtMainType, fldKey);
					EntityType parentType = (EntityType) prop.getParent();
					if (!fldNames.containsKey(parentType)) {
						fldNames.put(parentType, new ArrayList<String>());
					}

					String caption;
					// Falls back to the property name when no display name is set, so the message
					// always has a caption.
					if (prop.getDisplayName() == null)
						caption = prop.getName();
					else
						caption = prop.getDisplayName().toString();

					fldNames.get(parentType).add(caption);

					// Keeps the entity that RowDataModel.compareEntityLevel ranks highest among
					// all variables' parent entities; the first comparison is made against null.
					if (RowDataModel.compareEntityLevel(entityType, (EntityType) prop.getParent()) < 0) {
						entityType = (EntityType) prop.getParent();
					}
				}

				if (entityType != null) {

					// The chosen entity must be a link parent of the target; otherwise the formula
					// reads a field the link cannot tie to a single source row.
					if (!linkEntityKeys.contains(entityType.getName())) {
						checkResult.addErrorMessage(checkPoint,
								String.format(ResManager.loadKDString("[%s]不是关联主实体，不能取其中[%s]字段值到源单",
										"WriteBackRuleElement_10", BOS_ENTITY_CORE),
										entityType.getDisplayName().toString(),
										StringUtils.join(fldNames.get(entityType).toArray(), ",")));
					} else {
						formulaEntityKeys.add(entityType.getName());
					}
				}
			}

			// The source commit field's owning entity decides which source entity the rule writes
			// to; the set keeps each name only once.
			DynamicProperty srcProp = RowDataModel.findProperty(srcMainType, formula.getSourceCommitFieldKey());

			if (!srcEntityKeys.contains(srcProp.getParent().getName())) {
				srcEntityKeys.add(srcProp.getParent().getName());
			}
		}

		// For example, one formula reading target entity A and another reading target entity B
		// give two keys and this error.
		if (formulaEntityKeys.size() > 1) {
			checkResult.addErrorMessage(checkPoint, ResManager.loadKDString(
					"不能在同一个反写规则中，配置多条反写公式，反写不同实体上的字段值到源单", "WriteBackRuleElement_11", BOS_ENTITY_CORE));
		}

		// Two formulas committing to fields on different source entities give two keys; check()
		// then sees size 2 and skips the remaining checks.
		if (srcEntityKeys.size() > 1) {
			checkResult.addErrorMessage(checkPoint,
					ResManager.loadKDString("不能在同一个反写规则中，配置多条反写公式，反写到不同的源单实体上",
							"WriteBackRuleElement_12", BOS_ENTITY_CORE));
		}

		return srcEntityKeys;
	}

	private void checkBizRule(MainEntityType srcMainType, MainEntityType tgtMainType, String srcEntityKey,
			CheckPoint parentPoint, CheckResult checkResult) {
		CheckPoint checkPoint = new CheckPoint(parentPoint,
				ResManager.loadKDString("业务规则", "WriteBackRuleElement_13", BOS_ENTITY_CORE));
		// Every business rule is validated against the single source entity found from the
		// formulas; the target type is not passed on.
		for (WriteBackBizRule bizRule : bizRules) {
			bizRule.check(srcMainType, srcEntityKey, checkPoint, checkResult);
		}
	}

	private void checkCloseBill(MainEntityType srcMainType, MainEntityType tgtMainType, String srcEntityKey,
			CheckPoint parentPoint, CheckResult checkResult) {
		CheckPoint checkPoint = new CheckPoint(parentPoint,
				ResManager.loadKDString("关闭源单", "WriteBackRuleElement_14", BOS_ENTITY_CORE));

		// Without a row close field, nothing about closing is validated except that whole-bill
		// close cannot be set alone.
		if (StringUtils.isBlank(entryCloseFieldKey)) {
			if (StringUtils.isNotBlank(billCloseFieldKey)) {
				checkResult.addErrorMessage(checkPoint,
						ResManager.loadKDString("必须先设置源单行关闭，然后才能设置整单关闭",
								"WriteBackRuleElement_15", BOS_ENTITY_CORE));
			}
			return;
		}

		// A missing property ends this check early, since the remaining rules would have no field
		// to compare against.
		DynamicProperty entryCloseProp = (DynamicProperty) srcMainType.findProperty(entryCloseFieldKey);
		if (entryCloseProp == null) {
			checkResult.addErrorMessage(checkPoint,
					String.format(ResManager.loadKDString("源单行关闭状态字段[%s]已不存在",
							"WriteBackRuleElement_16", BOS_ENTITY_CORE), entryCloseFieldKey));
			return;
		}

		// The row close field must sit on the same source entity that the formulas write to,
		// compared case-insensitively.
		if (!StringUtils.equalsIgnoreCase(srcEntityKey, entryCloseProp.getParent().getName())) {

			checkResult.addErrorMessage(checkPoint,
					String.format(ResManager.loadKDString("行关闭状态字段[%s]，只能选择关联主实体上的字段",
							"WriteBackRuleElement_17", BOS_ENTITY_CORE),
							entryCloseProp.getDisplayName().toString()));
		}

		// A condition object whose built formula is blank counts as unset; only a non-blank
		// condition is validated further.
		if (closeCheckCondition == null
				|| StringUtils.isBlank(closeCheckCondition.buildFullFormula(srcMainType))) {
			checkResult.addErrorMessage(checkPoint,
					ResManager.loadKDString("必须设置源单行关闭条件", "WriteBackRuleElement_18", BOS_ENTITY_CORE));
		} else {
			closeCheckCondition.check(srcMainType, checkPoint, checkResult);
		}

		if (StringUtils.isBlank(entryCloseFieldSuccesStatus)) {
			checkResult.addErrorMessage(checkPoint,
					ResManager.loadKDString("必须设置源单行关闭状态", "WriteBackRuleElement_19", BOS_ENTITY_CORE));
		}

		if (StringUtils.isBlank(entryCloseFieldFailStatus)) {
			checkResult.addErrorMessage(checkPoint,
					ResManager.loadKDString("必须设置源单行未关闭状态", "WriteBackRuleElement_20", BOS_ENTITY_CORE));
		}

		// For example, success status "A" and fail status "A" cannot be told apart, so they are
		// rejected.
		if (StringUtils.equals(entryCloseFieldSuccesStatus, entryCloseFieldFailStatus)) {
			checkResult.addErrorMessage(checkPoint,
					ResManager.loadKDString("源单行关闭、未关闭状态，不能设置一样的状态值",
							"WriteBackRuleElement_21", BOS_ENTITY_CORE));
		}

		// entryCloseFieldKey is non-blank here, so this only fires when the whole-bill close field
		// names the same field as the row close field.
		if (StringUtils.equals(entryCloseFieldKey, billCloseFieldKey)) {
			checkResult.addErrorMessage(checkPoint,
					ResManager.loadKDString("源单行关闭、整单关闭字段，不能设置为相同的字段",
							"WriteBackRuleElement_22", BOS_ENTITY_CORE));
		}
	}

	private void checkExcessControl(MainEntityType srcMainType, MainEntityType tgtMainType, String srcEntityKey,
			CheckPoint parentPoint, CheckResult checkResult) {
		CheckPoint checkPoint = new CheckPoint(parentPoint,
				ResManager.loadKDString("超额检查", "WriteBackRuleElement_23", BOS_ENTITY_CORE));

		// Always allowing excess needs no conditions, so nothing else is validated.
		if (this.excessCheckType == ExcessCheckType.CanExcellAlways)
			return;

		// Choosing the control type by a condition requires that condition plus two distinct
		// outcome types; each failure returns at once, so the excess check condition is then not
		// examined.
		if (this.excessCheckType == ExcessCheckType.SelectByFormula) {
			if (excessTypeSelectCondition == null
					|| StringUtils.isBlank(excessTypeSelectCondition.buildFullFormula(srcMainType))) {
				checkResult.addErrorMessage(checkPoint,
						ResManager.loadKDString("按条件选择超额控制模式，必须设置模式选择条件",
								"WriteBackRuleElement_24", BOS_ENTITY_CORE));
				return;
			}

			excessTypeSelectCondition.check(srcMainType, checkPoint, checkResult);

			// With the constructor defaults both outcome types are CanExcellAlways, so switching
			// to SelectByFormula without changing them fails here.
			if (excessSelectTrue == excessSelectFalse) {
				checkResult.addErrorMessage(checkPoint,
						ResManager.loadKDString("条件成立模式，与条件失败模式不能一样",
								"WriteBackRuleElement_25", BOS_ENTITY_CORE));
				return;
			}
		}

		// Reached for every control type other than CanExcellAlways, including SelectByFormula
		// once its own checks pass; a real excess check condition is mandatory.
		if (excessCheckConditon == null
				|| StringUtils.isBlank(excessCheckConditon.buildFullFormula(srcMainType))) {
			checkResult.addErrorMessage(checkPoint,
					ResManager.loadKDString("控制超额，必须设置超额检查条件",
							"WriteBackRuleElement_26", BOS_ENTITY_CORE));
			return;
		}

		excessCheckConditon.check(srcMainType, checkPoint, checkResult);
	}
}
