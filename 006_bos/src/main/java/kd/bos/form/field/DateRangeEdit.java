package kd.bos.form.field;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 日期范围控件: one editor for two date fields, the start and the end of a range.
 */
public class DateRangeEdit extends FieldEdit {

	private String startDateFieldKey;

	private String endDateFieldKey;

	@SimplePropertyAttribute
	public String getStartDateFieldKey() {
		return startDateFieldKey;
	}

	public void setStartDateFieldKey(String startDateFieldKey) {
		this.startDateFieldKey = startDateFieldKey;
	}

	@SimplePropertyAttribute
	public String getEndDateFieldKey() {
		return endDateFieldKey;
	}

	public void setEndDateFieldKey(String endDateFieldKey) {
		this.endDateFieldKey = endDateFieldKey;
	}
}
