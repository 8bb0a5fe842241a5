/*
 * Describes one date range field that becomes two DateTimeProps on the entity type.
 * registerProperty builds each end with the field's shared settings, then gives it its own key and
 * column through setRangeEnd, which TimeRangeField also uses. The client editor and the server
 * DateRangeEdit both get the two keys.
 */
package kd.bos.metadata.entity.commonfield;

import java.sql.Types;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.FieldEdit;

/**
 * A range of dates edited in one control: the start and the end are two date properties of their
 * own keys and columns.
 */
public class DateRangeField extends Field<DateTimeProp> {

	/**
	 * Each key names one end's property, and each name is that end's column; a blank name keeps
	 * that end out of the database.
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
		return Types.DATE;
	}

	@Override
	protected DateTimeProp createDynamicProperty() {
		return new DateTimeProp();
	}

	/**
	 * Registers the start and the end property; the start is returned.
	 */
	@Override
	public DynamicProperty registerProperty(DynamicObjectType dt) {
		DateTimeProp start = createDynamicProperty();
		// setRangeEnd runs after setDynamicProperty, so any name or alias set by the shared
		// settings is replaced by this end's own key and column.
		setDynamicProperty(start);
		setRangeEnd(start, startDateFieldKey, startDateFieldName);
		dt.addProperty(start);
		DateTimeProp end = createDynamicProperty();
		setDynamicProperty(end);
		setRangeEnd(end, endDateFieldKey, endDateFieldName);
		dt.addProperty(end);
		// Only the start comes back to the caller; the end is reachable through dt alone.
		return start;
	}

	/**
	 * A null field name gives alias "" and dbIgnore true. A name of "  " keeps alias "  " but is
	 * ignored as well. A name of "fstartdate" gives that alias with dbIgnore false.
	 */
	static void setRangeEnd(DynamicProperty prop, String key, String fieldName) {
		prop.setName(key);
		prop.setAlias(fieldName == null ? "" : fieldName);
		prop.setDbIgnore(fieldName == null || fieldName.trim().isEmpty());
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		editor.put("type", "daterange");
		editor.put("startDateFieldKey", startDateFieldKey);
		editor.put("endDateFieldKey", endDateFieldKey);
		return editor;
	}

	@Override
	protected FieldEdit createServerEditor() {
		DateRangeEdit edit = new DateRangeEdit();
		edit.setStartDateFieldKey(startDateFieldKey);
		edit.setEndDateFieldKey(endDateFieldKey);
		return edit;
	}

	@Override
	public String getFilterControlType() {
		return "date";
	}
}
