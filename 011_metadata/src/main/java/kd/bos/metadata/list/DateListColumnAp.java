package kd.bos.metadata.list;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A list column of a date, shown in the given display format.
 */
public class DateListColumnAp extends ListColumnAp {

	private String displayFormatString;

	@SimplePropertyAttribute
	public String getDisplayFormatString() {
		return displayFormatString;
	}

	public void setDisplayFormatString(String displayFormatString) {
		this.displayFormatString = displayFormatString;
	}
}
