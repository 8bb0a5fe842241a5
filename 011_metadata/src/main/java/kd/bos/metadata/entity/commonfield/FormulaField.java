/*
 * A field whose runtime property is a FormulaProp carrying the formula text. All other setup comes
 * unchanged from the base class.
 */
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.FormulaProp;

/**
 * 公式计算字段
 */
public class FormulaField extends Field<FormulaProp> {
	private String formula;

	/**
	 * 公式
	 */
	@SimplePropertyAttribute
	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	@Override
	protected FormulaProp createDynamicProperty() {
		FormulaProp prop = new FormulaProp();
		// The formula is copied when the property is created, so a later setFormula call does not
		// change properties built earlier.
		prop.setFormula(formula);
		return prop;
	}

	@Override
	protected void setDynamicProperty(FormulaProp prop) {
		super.setDynamicProperty(prop);
	}
}
