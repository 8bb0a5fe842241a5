package kd.bos.service.botp.convert.getvaluemode;

import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.service.botp.convert.SingleRuleContext;

/**
 * How a conversion reads one value from a source row: a source field, a formula, a condition, a
 * choice by conditions or a constant.
 */
public interface IGetValueMode {

	/**
	 * The variables (kd.bos.service.botp.convert.var.IVariableMode) the value is computed from; the
	 * list is raw so that the formula modes shared with write-back can give their own variable list.
	 */
	@SuppressWarnings("rawtypes")
	List getVars();

	/**
	 * The value for a source row read into a collection, its fields found by variable.
	 */
	Object getValue(Map<String, DynamicProperty> fldProperties, DynamicObject sourceRow);

	/**
	 * The value for a source row of a data set, its fields found by alias.
	 */
	Object getValue(Map<String, String> fldAlias, Row row);

	/**
	 * The value mode that a field mapping configures.
	 */
	static IGetValueMode create(SingleRuleContext ruleContext, FieldMapItem fieldMapItem, DynamicProperty fieldProp) {
		switch (fieldMapItem.getFieldConvertType()) {
		case SourceField:
			if (StringUtils.isBlank(fieldMapItem.getSourceFieldKey())) {
				return new GetConstValue(null);
			}
			return new GetSourceFieldValue(ruleContext, fieldMapItem.getSourceFieldKey());
		case Formula:
			if (fieldMapItem.getFormula() == null || StringUtils.isBlank(fieldMapItem.getFormula().getExpression())) {
				return new GetConstValue(null);
			}
			return new GetSourceFormulaValue(ruleContext, fieldMapItem.getFormula().getExpression());
		case ByCondition:
			return new GetValueByCondition(ruleContext, fieldMapItem.getValByConditions());
		case CONSTANT:
			if (fieldMapItem.getConstant() == null || StringUtils.isBlank(fieldMapItem.getConstant().getExpression())) {
				return new GetConstValue(null);
			}
			return GetConstValue.parse(fieldMapItem.getConstant().getExpression());
		default:
			return new GetConstValue(null);
		}
	}
}
