/*
 * Holds one field mapping of a conversion rule: the target field it fills, how its value is
 * obtained (source field, formula, conditions or constant), how values are summed, and several
 * boolean flags. Each value has both an enum accessor and a string accessor, and the annotated
 * getters expose the values as properties and to scripts. check validates the mapping against the
 * source and target main entity types and adds errors to a CheckResult, nested under a checkpoint
 * named after the target field.
 */
package kd.bos.entity.botp;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 字段映射
 */
@KSObject
public class FieldMapItem {

	/**
	 * Resource project name passed to every ResManager.loadKDString lookup in check.
	 */
	private static final String BOS_ENTITY_CORE = "bos-entity-core";

	private String targetFieldKey;

	/**
	 * A new mapping takes its value from a source field until a setter changes it.
	 */
	private FieldConvertType fieldConvertType = FieldConvertType.SourceField;

	private FieldSumType fieldSumType = FieldSumType.First;

	private String sourceFieldKey;

	private CRFormula formula;

	private CRValByConditions valByConditions;

	private CRFormula constant;

	private boolean drawFilter;

	private boolean drawAgainFilter;

	private boolean breakForNoDistribute;

	private boolean onlyTakeApprovedData;

	private boolean onlyTakeUsedData;

	/**
	 * 目标主实体字段Key
	 * @return
	 */
	@SimplePropertyAttribute(isPrimaryKey = true)
	@KSMethod
	public String getTargetFieldKey() {
		return targetFieldKey;
	}

	public void setTargetFieldKey(String targetFieldKey) {
		this.targetFieldKey = targetFieldKey;
	}

	/**
	 * 取值方式
	 * @return
	 */
	@KSMethod
	public FieldConvertType getFieldConvertType() {
		return fieldConvertType;
	}

	public void setFieldConvertType(FieldConvertType type) {
		this.fieldConvertType = type;
	}

	/**
	 * The convert type is held as its enum constant name, so it round-trips with setConvertType;
	 * this throws NullPointerException if fieldConvertType was set to null.
	 */
	@SimplePropertyAttribute
	public String getConvertType() {
		return fieldConvertType.name();
	}
	public void setConvertType(String convertType) {
		// valueOf needs the exact constant name; an unknown name throws IllegalArgumentException
		// and null throws NullPointerException.
		this.fieldConvertType = FieldConvertType.valueOf(convertType);
	}

	/**
	 * 汇总方式
	 * @return
	 */
	@KSMethod
	public FieldSumType getFieldSumType() {
		return fieldSumType;
	}

	public void setFieldSumType(FieldSumType fieldSumType) {
		this.fieldSumType = fieldSumType;
	}

	@SimplePropertyAttribute
	public String getSumType() {
		// The string counterpart of getFieldSumType, held and read back by constant name just as
		// getConvertType is.
		return fieldSumType.name();
	}
	public void setSumType(String sumType) {
		// Same rule as setConvertType: unknown names or null throw instead of leaving the old sum
		// type in place.
		this.fieldSumType = FieldSumType.valueOf(sumType);
	}

	/**
	 * 源主实体字段key
	 * @return
	 */
	@SimplePropertyAttribute
	@KSMethod
	public String getSourceFieldKey() {
		return sourceFieldKey;
	}

	public void setSourceFieldKey(String sourceFieldKey) {
		this.sourceFieldKey = sourceFieldKey;
	}

	/**
	 * 转换公式
	 * @return
	 */
	@ComplexPropertyAttribute
	@KSMethod
	public CRFormula getFormula() {
		return formula;
	}

	public void setFormula(CRFormula formula) {
		this.formula = formula;
	}

	@ComplexPropertyAttribute
	@KSMethod
	public CRValByConditions getValByConditions() {
		return valByConditions;
	}

	public void setValByConditions(CRValByConditions valByConditions) {
		this.valByConditions = valByConditions;
	}

	@ComplexPropertyAttribute
	@KSMethod
	public CRFormula getConstant() {
		return constant;
	}

	public void setConstant(CRFormula constant) {
		this.constant = constant;
	}

	@SimplePropertyAttribute
	@KSMethod
	public boolean isDrawFilter() {
		return drawFilter;
	}

	public void setDrawFilter(boolean drawFilter) {
		this.drawFilter = drawFilter;
	}

	@SimplePropertyAttribute
	@KSMethod
	public boolean isDrawAgainFilter() {
		return drawAgainFilter;
	}

	public void setDrawAgainFilter(boolean drawAgainFilter) {
		this.drawAgainFilter = drawAgainFilter;
	}

	@SimplePropertyAttribute
	@KSMethod
	public boolean isBreakForNoDistribute() {
		return breakForNoDistribute;
	}

	public void setBreakForNoDistribute(boolean breakForNoDistribute) {
		this.breakForNoDistribute = breakForNoDistribute;
	}

	@SimplePropertyAttribute
	@KSMethod
	public boolean isOnlyTakeApprovedData() {
		return onlyTakeApprovedData;
	}

	public void setOnlyTakeApprovedData(boolean onlyTakeApprovedData) {
		this.onlyTakeApprovedData = onlyTakeApprovedData;
	}

	@SimplePropertyAttribute
	@KSMethod
	public boolean isOnlyTakeUsedData() {
		return onlyTakeUsedData;
	}

	public void setOnlyTakeUsedData(boolean onlyTakeUsedData) {
		this.onlyTakeUsedData = onlyTakeUsedData;
	}

	public void check(MainEntityType srcMainType, MainEntityType tgtMainType, ConvertRuleElement rule, CheckPoint parentPoint, CheckResult checkResult){
		// A mapping with no target key is skipped without reporting anything.
		if (StringUtils.isBlank(getTargetFieldKey())){
			return;
		}
		DynamicProperty tgtFieldProp = RowDataModel.findProperty(tgtMainType, getTargetFieldKey());
		// If the target field can no longer be found, the mapping is skipped silently, not
		// reported.
		if (tgtFieldProp == null){
			return;
		}
		// Every error for this mapping is filed under a checkpoint labelled with the target
		// field's display name, below the caller's checkpoint.
		CheckPoint checkPoint = new CheckPoint(parentPoint, tgtFieldProp.getDisplayName().toString());
		if (fieldConvertType == FieldConvertType.SourceField){
			// The source key is resolved against the source main entity type; if nothing is found,
			// the mapping is reported as pointing at a removed field.
			DynamicProperty prop = RowDataModel.findProperty(srcMainType, getSourceFieldKey());
			if (prop == null){
				String errMsg = String.format(ResManager.loadKDString("源单字段[%s]已不存在，不能作为取值来源", "FieldMapItem_1", BOS_ENTITY_CORE),
						getSourceFieldKey());
				addErrorMessage(checkPoint, checkResult, errMsg);
			}
		}else if (fieldConvertType == FieldConvertType.Formula){
			// The formula counts as missing when the object is null or when its expression is
			// blank.
			if (getFormula() == null || StringUtils.isBlank(getFormula().getExpression())){
				String errMsg = String.format(ResManager.loadKDString("字段[%s]按公式取值，取值公式不能为空", "FieldMapItem_2", BOS_ENTITY_CORE),
						tgtFieldProp.getDisplayName().toString());
				addErrorMessage(checkPoint, checkResult, errMsg);
			}else {
				// Formula errors are nested one level deeper, under a child checkpoint labelled as
				// the value formula, before the formula validates itself against the source type.
				CheckPoint srcChk = new CheckPoint(checkPoint, ResManager.loadKDString("取值公式", "FieldMapItem_3", BOS_ENTITY_CORE));
				getFormula().check(srcMainType, srcChk, checkResult);
			}
		}else if (fieldConvertType == FieldConvertType.ByCondition){
			// Like the formula branch, missing conditions are reported as an error.
			if (valByConditions == null){
				String errMsg = String.format(ResManager.loadKDString("字段[%s]按条件取值，取值条件不能为空", "FieldMapItem_4", BOS_ENTITY_CORE),
						tgtFieldProp.getDisplayName().toString());
				addErrorMessage(checkPoint, checkResult, errMsg);
			}else {
				// Unlike the formula branch, condition errors sit directly under the field
				// checkpoint with no extra child level. Any convert type other than these three
				// adds no messages.
				valByConditions.check(srcMainType, checkPoint, checkResult);
			}
		}

	}

	/**
	 * Every error from check goes through this one helper, which passes it on to checkResult.
	 */
	private void addErrorMessage(CheckPoint checkPoint, CheckResult checkResult, String errMessage) {
		checkResult.addErrorMessage(checkPoint, errMessage);
	}
}
