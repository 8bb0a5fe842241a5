package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * A number or date field to format, with the field that controls its format (the currency of an
 * amount, the unit of a quantity, the organization of a date-time).
 */
public class FmtField {

	private final IDataEntityProperty fieldProp;
	private final String fieldName;
	private final String controlFieldName;
	private String controlFieldKey;
	private int scale = -1;

	public FmtField(IDataEntityProperty fieldProp, String fieldName, String controlFieldName) {
		this.fieldProp = fieldProp;
		this.fieldName = fieldName;
		this.controlFieldName = controlFieldName;
	}

	public IDataEntityProperty getFieldProp() {
		return fieldProp;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getControlFieldName() {
		return controlFieldName;
	}

	/**
	 * The control field's key in the formatted rows, when it differs from its name.
	 */
	public String getControlFieldKey() {
		return controlFieldKey;
	}

	public void setControlFieldKey(String controlFieldKey) {
		this.controlFieldKey = controlFieldKey;
	}

	/**
	 * The scale to show; -1 keeps the field's own scale.
	 */
	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}
}
