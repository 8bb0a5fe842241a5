/*
 * Describes a time-of-day field kept as an Integer and stored as INTEGER. The constructor defaults
 * to -1, the comparator treats null and -1 as empty, and display turns the second count into
 * hours, minutes and seconds.
 */
package kd.bos.entity.property;

import java.sql.Types;

import kd.bos.script.annotations.KSObject;
import kd.bos.entity.validate.IValueComparator;

/**
 * 时间属性：值为当天的秒数，-1表示空
 */
@KSObject
public class TimeProp extends FieldProp {

	private static final long serialVersionUID = 8176355224930735434L;

	public TimeProp() {
		super();
		this._defaultValue = -1;
		this.compareGroupID = "0,1,4";
		this.defaultCompareTypeId = "67";
		this.defaultMultiCompareTypeId = "17";
		this.filterControlType = "time";
	}

	@Override
	public Class<?> getPropertyType() {
		return Integer.class;
	}

	@Override
	public int getDbType() {
		return Types.INTEGER;
	}

	@Override
	public String getClientType() {
		return "time";
	}

	@Override
	public IValueComparator getValueComparator() {
		// Integer.equals matches only an Integer, so a Long -1 is not treated as empty.
		return o -> o == null || Integer.valueOf(-1).equals(o);
	}

	/**
	 * 秒数显示为“时:分:秒”，空值显示为null
	 */
	@Override
	public Object getBasePropDisplayValue(Object baseObj) {
		Object value = super.getBasePropDisplayValue(baseObj);
		// Any negative number or non-number shows as empty, not only -1.
		if (!(value instanceof Number) || ((Number) value).intValue() < 0) {
			return null;
		}
		int seconds = ((Number) value).intValue();
		// 3725 gives 01:02:05; hours do not wrap at 24, so 90000 gives 25:00:00.
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}

	@Override
	public long getEstimatedLen() {
		// Four bytes, the size of an INTEGER column.
		return 4;
	}
}
