package kd.bos.metadata.entity.commonfield;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;

/**
 * Text field with a value a language, stored in the entity's language table (_L). A GL field keeps
 * the text of the default language in the main table as well.
 */
public class MuliLangTextField extends Field<MuliLangTextProp> {

	private boolean gl;
	private int maxLength = 255;
	private int privacyType;

	@SimplePropertyAttribute(name = "GL")
	public boolean isGL() {
		return gl;
	}

	public void setGL(boolean gl) {
		this.gl = gl;
	}

	@SimplePropertyAttribute
	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	/**
	 * 0 for plain text; otherwise the kind of private data, which is kept masked in an "_pr" column.
	 */
	@SimplePropertyAttribute
	public int getPrivacyType() {
		return privacyType;
	}

	public void setPrivacyType(int privacyType) {
		this.privacyType = privacyType;
	}

	@Override
	protected MuliLangTextProp createDynamicProperty() {
		return new MuliLangTextProp();
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		editor.put("type", "multilangtext");
		editor.put("maxLength", getMaxLength());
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
