/*
 * Describes one time range field that becomes two TimeProps. They are built the same way as
 * DateRangeField's two ends and share its setRangeEnd, so each end gets its own key and column
 * under the same rule for a blank column name. The client editor and the server TimeRangeEdit get
 * the two keys.
 */
package kd.bos.metadata.entity.commonfield;

import java.sql.Types;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.TimeProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TimeRangeEdit;

/**
 * A range of times of day edited in one control: the start and the end are two time properties of
 * their own keys and integer columns.
 */
public class TimeRangeField extends Field<TimeProp> {

	/**
	 * Despite the Date in their names, these name the start and end time properties and their
	 * columns; a blank column name keeps that end out of the database.
	 */
	private String startDateFieldKey;
	private String startDateFieldName;
	private String endDateFieldKey;
	private String endDateFieldName;

	@SimplePropertyAttribute
	public String getStartDateFieldKey() {
		return startDateFieldKey;
	}

	public void setStartDateFieldKey(String startDateFieldKey) {
		this.startDateFieldKey = startDateFieldKey;
	}

	@SimplePropertyAttribute
	public String getStartDateFieldName() {
		return startDateFieldName;
	}

	public void setStartDateFieldName(String startDateFieldName) {
		this.startDateFieldName = startDateFieldName;
	}

	@SimplePropertyAttribute
	public String getEndDateFieldKey() {
		return endDateFieldKey;
	}

	public void setEndDateFieldKey(String endDateFieldKey) {
		this.endDateFieldKey = endDateFieldKey;
	}

	@SimplePropertyAttribute
	public String getEndDateFieldName() {
		return endDateFieldName;
	}

	public void setEndDateFieldName(String endDateFieldName) {
		this.endDateFieldName = endDateFieldName;
	}

	@Override
	public int getFieldDBType() {
		return Types.INTEGER;
	}

	@Override
	protected TimeProp createDynamicProperty() {
		return new TimeProp();
	}

	/**
	 * Registers the start and the end property; the start is returned.
	 */
	@Override
	public DynamicProperty registerProperty(DynamicObjectType dt) {
		TimeProp start = createDynamicProperty();
		setDynamicProperty(start);
		// Called after setDynamicProperty, so this end's own key and column replace any set by the
		// shared settings; a null name gives alias "" and dbIgnore true.
		DateRangeField.setRangeEnd(start, startDateFieldKey, startDateFieldName);
		dt.addProperty(start);
		TimeProp end = createDynamicProperty();
		setDynamicProperty(end);
		DateRangeField.setRangeEnd(end, endDateFieldKey, endDateFieldName);
		dt.addProperty(end);
		// The end is not returned; callers find it in dt under endDateFieldKey.
		return start;
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		editor.put("type", "timerange");
		// Only the keys are sent; the column names stay on the properties.
		editor.put("startDateFieldKey", startDateFieldKey);
		editor.put("endDateFieldKey", endDateFieldKey);
		return editor;
	}

	@Override
	protected FieldEdit createServerEditor() {
		TimeRangeEdit edit = new TimeRangeEdit();
		edit.setStartDateFieldKey(startDateFieldKey);
		edit.setEndDateFieldKey(endDateFieldKey);
		return edit;
	}

	@Override
	public String getFilterControlType() {
		return "time";
	}
}
