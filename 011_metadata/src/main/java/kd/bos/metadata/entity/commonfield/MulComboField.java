package kd.bos.metadata.entity.commonfield;

import java.util.Map;

import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulComboEdit;

/**
 * A combo field that takes several of its items, stored joined by commas.
 */
public class MulComboField extends ComboField {

	@Override
	protected ComboProp createDynamicProperty() {
		return new MulComboProp();
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		editor.put("type", "mulcombo");
		return editor;
	}

	@Override
	protected FieldEdit createServerEditor() {
		return new MulComboEdit();
	}
}
