package kd.bos.metadata.entity.commonfield;

import java.sql.Types;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.TextProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;

/**
 * A text field stored as NVARCHAR of at most maxLength characters; privacyType other than 0 keeps
 * a masked copy of the value.
 */
public class TextField extends Field<TextProp> {

	private int maxLength = 50;
	private int minLength;
	private String defValue;
	private int privacyType;
	private boolean gl;
	private int editStyle;

	@SimplePropertyAttribute
	@DefaultValueAttribute("50")
	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	/** The fewest characters a value may have. */
	@SimplePropertyAttribute
	public int getMinLength() {
		return minLength;
	}

	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}

	@SimplePropertyAttribute
	public String getDefValue() {
		return defValue;
	}

	public void setDefValue(String defValue) {
		this.defValue = defValue;
	}

	@SimplePropertyAttribute
	public int getPrivacyType() {
		return privacyType;
	}

	public void setPrivacyType(int privacyType) {
		this.privacyType = privacyType;
	}

	/**
	 * Whether the value is kept in every language (a global text) rather than one.
	 */
	@SimplePropertyAttribute(name = "GL")
	public boolean isGL() {
		return gl;
	}

	public void setGL(boolean gl) {
		this.gl = gl;
	}

	/**
	 * How the value is edited: 0 in a plain text box, 1 in a box with a button that opens an editor.
	 */
	@SimplePropertyAttribute
	public int getEditStyle() {
		return editStyle;
	}

	public void setEditStyle(int editStyle) {
		this.editStyle = editStyle;
	}

	@Override
	public int getFieldDBType() {
		return Types.NVARCHAR;
	}

	@Override
	protected TextProp createDynamicProperty() {
		return new TextProp();
	}

	@Override
	protected void setDynamicProperty(TextProp prop) {
		super.setDynamicProperty(prop);
		prop.setDefValue(defValue);
		prop.setMaxLenth(maxLength);
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		editor.put("type", "text");
		editor.put("maxLength", maxLength);
		if (editStyle != 0) {
			editor.put("editstyle", editStyle);
		}
		return editor;
	}

	@Override
	protected FieldEdit createServerEditor() {
		return new TextEdit();
	}

	@Override
	public String getFilterControlType() {
		return "text";
	}
}
