package kd.bos.metadata.entity.commonfield;

import java.util.Map;

import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;

/**
 * A date field without time of day; its value is never converted between time zones.
 */
public class DateField extends DateTimeField {

	@Override
	public DateTimeProp createDynamicProperty() {
		return new DateProp();
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		editor.put("type", "date");
		return editor;
	}

	@Override
	protected FieldEdit createServerEditor() {
		return new DateEdit();
	}
}
