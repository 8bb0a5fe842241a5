/*
 * Holds a calculated field's formula text as a plain serialized attribute; nothing here evaluates
 * the formula.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.script.annotations.KSObject;

/**
 * 公式属性：值按公式由同一行的其他字段算出
 */
@KSObject
public class FormulaProp extends FieldProp {

	private static final long serialVersionUID = -6904371265418873142L;

	private String formula;

	@SimplePropertyAttribute
	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}
}
