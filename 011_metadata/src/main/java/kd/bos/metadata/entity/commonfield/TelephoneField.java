/*
 * Describes a telephone field that keeps TextField's storage, prop, length of 50 and text filter,
 * changing only the client editor type and the server editor.
 */
package kd.bos.metadata.entity.commonfield;

import java.util.Map;

import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TelephoneEdit;

/**
 * A telephone number field, stored as text.
 */
public class TelephoneField extends TextField {

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		editor.put("type", "telephone");
		return editor;
	}

	@Override
	protected FieldEdit createServerEditor() {
		return new TelephoneEdit();
	}
}
