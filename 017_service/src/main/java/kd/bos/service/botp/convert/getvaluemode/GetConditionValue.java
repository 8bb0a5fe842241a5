package kd.bos.service.botp.convert.getvaluemode;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.service.botp.convert.SingleRuleContext;

/**
 * A condition of a conversion rule on the fields of the source row; true or false.
 */
public class GetConditionValue extends GetSourceFormulaValue {

	public GetConditionValue(SingleRuleContext ruleContext, String expression) {
		super(ruleContext, expression);
	}

	@Override
	public Object getValue(Map<String, DynamicProperty> fldProperties, DynamicObject sourceRow) {
		return toBoolean(super.getValue(fldProperties, sourceRow));
	}

	@Override
	public Object getValue(Map<String, String> fldAlias, Row row) {
		return toBoolean(super.getValue(fldAlias, row));
	}

	/**
	 * A missing result fails the condition; a number passes when it is not zero.
	 */
	static Boolean toBoolean(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return new BigDecimal(value.toString()).signum() != 0;
		}
		if (value instanceof String) {
			return Boolean.valueOf(((String) value).trim());
		}
		return Boolean.FALSE;
	}
}
