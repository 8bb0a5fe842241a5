package kd.bos.metadata.entity.commonfield;

import java.util.Map;

import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.TextProp;

/**
 * An administrative division (region) field, stored as the division's id text.
 */
public class AdminDivisionField extends TextField {

	@Override
	protected TextProp createDynamicProperty() {
		return new AdminDivisionProp();
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		editor.put("type", "admindivision");
		return editor;
	}
}
