package kd.bos.metadata.entity.commonfield;

import java.util.Map;

import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.TextProp;

/**
 * A long text field: the shown text is cut to maxLength, the whole text is kept in the tag column
 * (the field name with "_tag").
 */
public class LargeTextField extends TextField {

	/**
	 * Column of the whole text, e.g. "fnote_tag" for "fnote".
	 */
	public String getTagFieldName() {
		return getFieldName() == null ? "" : getFieldName() + "_tag";
	}

	@Override
	protected TextProp createDynamicProperty() {
		return new LargeTextProp();
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		editor.put("type", "largetext");
		return editor;
	}
}
