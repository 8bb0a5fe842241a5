/*
 * Describes a check box field: its default is copied onto the BooleanProp it builds, and both the
 * client editor and the filter control are marked as check boxes.
 */
package kd.bos.metadata.entity.commonfield;

import java.sql.Types;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.BooleanProp;

/**
 * A yes/no field, stored as CHAR(1) '1' or '0'.
 */
public class CheckBoxField extends Field<BooleanProp> {

	/**
	 * Starts false, so the prop's default is false until a saved value sets it.
	 */
	private boolean defValue;

	@SimplePropertyAttribute
	public boolean getDefValue() {
		return defValue;
	}

	public void setDefValue(boolean defValue) {
		this.defValue = defValue;
	}

	@Override
	public int getFieldDBType() {
		return Types.CHAR;
	}

	@Override
	protected BooleanProp createDynamicProperty() {
		return new BooleanProp();
	}

	@Override
	protected void setDynamicProperty(BooleanProp prop) {
		// The shared settings are applied first, then the default.
		super.setDynamicProperty(prop);
		prop.setDefValue(defValue);
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		editor.put("type", "checkbox");
		return editor;
	}

	@Override
	public String getFilterControlType() {
		return "checkbox";
	}
}
