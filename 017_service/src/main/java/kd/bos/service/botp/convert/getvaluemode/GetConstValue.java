package kd.bos.service.botp.convert.getvaluemode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.formula.FormulaEngine;
import kd.bos.service.botp.convert.var.IVariableMode;

/**
 * A value that does not depend on the source row.
 */
public class GetConstValue implements IGetValueMode {

	private Object constValue;
	private List<IVariableMode> vars = new ArrayList<>(0);

	public GetConstValue(Object constValue) {
		this.constValue = constValue;
	}

	/**
	 * The constant of a field mapping: the value of the expression when it is a formula of
	 * literals ('text', 12.5), else the text as written.
	 */
	static GetConstValue parse(String expression) {
		Object value;
		try {
			if (FormulaEngine.extractVariables(expression).length == 0) {
				value = FormulaEngine.execExcelFormula(expression, null);
			} else {
				value = expression;
			}
		} catch (RuntimeException e) {
			value = expression;
		}
		return new GetConstValue(value);
	}

	public Object getConstValue() {
		return constValue;
	}

	@Override
	public List<IVariableMode> getVars() {
		return vars;
	}

	@Override
	public Object getValue(Map<String, DynamicProperty> fldProperties, DynamicObject sourceRow) {
		return constValue;
	}

	@Override
	public Object getValue(Map<String, String> fldAlias, Row row) {
		return constValue;
	}
}
