// Stand-in for the platform's AbstractColumnDesc: a list column that reads and formats its cell from a row.
package kd.bos.entity.list.column;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.option.ListUserOption;

/**
 * A column of a list page. Before the rows are packed the list hands each column the user's list
 * settings, number formats and format parameters; the format type says how the value is wanted (2:
 * as text for an export).
 */
public abstract class AbstractColumnDesc {

	protected int formaType;
	protected Map<String, Object> formatParams = new HashMap<>();
	protected ListUserOption listUserOption;
	protected FormatObject userFormat;

	public abstract String getKey();

	/**
	 * The key of the column's field in the rows.
	 */
	public String getFieldKey() {
		return getKey();
	}

	/**
	 * The row's value of the column's field; null when the row has no such field.
	 */
	public Object getValue(DynamicObject row) {
		if (row.getDynamicObjectType().getProperty(getFieldKey()) == null) {
			return null;
		}
		return row.get(getFieldKey());
	}

	public void setFormaType(int formaType) {
		this.formaType = formaType;
	}

	public Map<String, Object> getFormatParams() {
		return formatParams;
	}

	public void setFormatParams(Map<String, Object> formatParams) {
		this.formatParams = formatParams;
	}

	public void setListUserOption(ListUserOption listUserOption) {
		this.listUserOption = listUserOption;
	}

	public void setUserFormat(FormatObject userFormat) {
		this.userFormat = userFormat;
	}
}
