/*
 * Designer default-value setting that FieldProp.applyDefaultValue passes to
 * DefaultValueCalculator. defValueType says how the value is obtained. The other members hold the
 * constant, the variable name, the function name and its parameter, or the formula.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 字段的默认值设置：按取值方式分别给出常量、上下文变量名、函数名及参数，或表达式
 */
public class FieldDefValue {

	/**
	 * Defaults to Const, so an instance with nothing set describes a constant whose value is null.
	 */
	private FieldDefValueType defValueType = FieldDefValueType.Const;
	private Object constValue;
	private String varName;
	private String funcName;
	private String funcParameter;
	private String formula;

	@SimplePropertyAttribute
	public FieldDefValueType getDefValueType() {
		return defValueType;
	}

	public void setDefValueType(FieldDefValueType defValueType) {
		this.defValueType = defValueType;
	}

	@SimplePropertyAttribute
	public Object getConstValue() {
		return constValue;
	}

	public void setConstValue(Object constValue) {
		this.constValue = constValue;
	}

	@SimplePropertyAttribute
	public String getVarName() {
		return varName;
	}

	public void setVarName(String varName) {
		this.varName = varName;
	}

	@SimplePropertyAttribute
	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	@SimplePropertyAttribute
	public String getFuncParameter() {
		return funcParameter;
	}

	public void setFuncParameter(String funcParameter) {
		this.funcParameter = funcParameter;
	}

	@SimplePropertyAttribute
	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}
}
