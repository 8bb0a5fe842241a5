package kd.bos.form.field;

/**
 * 日期控件: a date-time field that shows the date only, in the user's time zone.
 */
public class DateEdit extends DateTimeEdit {
}
