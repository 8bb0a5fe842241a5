/*
 * Date-only variant of DateTimeProp: DATE column, yyyy-MM-dd pattern, date list column and date
 * client and filter types, with parsed values optionally moved to midday.
 */
package kd.bos.entity.property;

import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.list.column.DateColumnDesc;
import kd.bos.script.annotations.KSObject;

@KSObject
public class DateProp extends DateTimeProp  {
    
	
	private static final long serialVersionUID = 1593941437706854539L;

	public DateProp()
	{
		setRegionType(FormatTypes.Date.getValue());
	}

	@Override
	public int getDbType() {
		return Types.DATE;
	}

    @Override
    protected ColumnDesc createColumnDesc(ListField col){
        return new DateColumnDesc(col.getKey(), this, col.getFieldProp());
    }

    @Override
    public String getClientType() {
        return "date";
    }

    @Override
	public DateFormat getDateFormat() {
        // A new instance per call, so the setLenient(false) applied during parse touches only that
        // call's formatter.
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    public String getFilterControlType(){
        return "date";
    }

	@Override
	public Date parse(Object dataEntity, String date) throws ParseException {
		Date value = super.parse(dataEntity,date);
		// Enabled by the JVM system property mvc.dst.offset.enable; the parsed value's hour is set
		// to 12 in the time zone chosen for this entity, so a value at 00:00 becomes 12:00 of the
		// same day, twelve hours from either midnight.
		if (Boolean.getBoolean("mvc.dst.offset.enable")) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeZone(this.getTimeZone(getRelateOrgId((DynamicObject) dataEntity)).getTimeZone());
			calendar.setTime(value);
			calendar.setLenient(false);
			calendar.set(Calendar.HOUR_OF_DAY, 12);
			return calendar.getTime();
		}
		return value;
	}
}
