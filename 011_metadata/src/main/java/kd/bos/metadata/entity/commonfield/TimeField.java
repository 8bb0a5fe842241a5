/*
 * Describes a time of day field stored in an INTEGER column as a TimeProp, with time editors on
 * client and server and a time filter control.
 */
package kd.bos.metadata.entity.commonfield;

import java.sql.Types;
import java.util.Map;

import kd.bos.entity.property.TimeProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TimeEdit;

/**
 * A time of day field, stored as the whole seconds since midnight.
 */
public class TimeField extends Field<TimeProp> {

	@Override
	public int getFieldDBType() {
		// An integer column, since the value is a count of seconds rather than a date.
		return Types.INTEGER;
	}

	@Override
	protected TimeProp createDynamicProperty() {
		return new TimeProp();
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		editor.put("type", "time");
		return editor;
	}

	@Override
	protected FieldEdit createServerEditor() {
		return new TimeEdit();
	}

	@Override
	public String getFilterControlType() {
		return "time";
	}
}
