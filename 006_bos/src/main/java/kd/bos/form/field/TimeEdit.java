/*
 * Time input field that stores a time as a count of seconds. postBack converts the posted value,
 * either a plain digit string or an "HH:mm:ss"-shaped string, to seconds and writes that int to
 * the model. An empty or null value is stored as -1, and getFieldValue turns a stored -1 back into
 * null. The converters are tried in list order, digits first, and a successful conversion also
 * records hours, minutes, seconds and total seconds for the getters.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.BindingContext;
import kd.bos.script.annotations.KSObject;

/**
 * 时间(HH:mm:ss)输入框
 * 后台对时间的处理按秒来处理，也就是说 00：00：10 存到后台是 10 即 00：00：01 = 1s
 *
 */
@KSObject
public class TimeEdit extends FieldEdit {
    /*默认格式*/
    String fmtString = "HH:mm:ss";
    /*小时*/
    private int hours;
    /*分钟*/
    private int minutes;
    /*秒*/
    private int seconds;
    /*所有秒整数值*/
    private int secondOfTime;
    /*时间字符串*/
    private String time;

    public TimeEdit() {
        this("HH:mm:ss");
    }

    public TimeEdit(String fmtString) {
        this.fmtString = fmtString;
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getSeconds() {
        return seconds;
    }

    /**
     * Holds the total from the last conversion done by postBack; it is -1 after an empty input and
     * 0 before any conversion.
     */
    public int getSecondOfTime() {
        return secondOfTime;
    }

    public String getTime() {
        return time;
    }

    @Override
    public void postBack(Object value) {
        super.postBack(value);
    }

    /**
     * Converts before storing, so the model always receives an int; a string that no converter
     * accepts raises KDBizException and nothing is written.
     */
    @Override
    public void postBack(Object value, int rowIndex, int parentRowIndex) {
        // 时间处理特殊，需要转换后存储
        view.getModel().setValue(getFieldKey(), intOfTime(value), rowIndex, parentRowIndex);
    }

    @Override
    protected Object getFieldValue(BindingContext ctx) {
        IDataEntityProperty property = getProperty();
        if (property == null) {
            return null;
        }

        // The check below compares the string form, so an Integer or Long -1, or the string "-1",
        // all read as no time.
        Object val = property.getValue(ctx.getDataEntity());
        /*数据库中存储 -1 时，变更为 null*/
        if (StringUtils.equals("-1", String.valueOf(val))) {
            return null;
        }

        return val;
    }

    /**
     * 将时间字符串（秒数或 “时：分：秒”）转换为秒数
     * @param value
     * @return 秒数，空字符串时为 -1
     */
    private int intOfTime(Object value) {
        int realTime;
        if (value instanceof String) {
            String timeStr = (String) value;
            /*为空时，存储 -1；通过 getFieldValue 中的判断，将数据库中 -1 变更为 null 展示*/
            if (timeStr.isEmpty()) {
                secondOfTime = -1;
                return secondOfTime;
            }

            // The digit-only converter is first, so "3661" is taken as 3661 seconds, and
            // "01:01:01" falls through to the formatted converter.
            for (ITimeDataConvert convert : getDataConvert()) {
                if (convert.isMatched(timeStr)) {
                    realTime = convert.getData(timeStr);
                    // Splits the total back into parts; for example, 3661 gives 3661/3600 = 1
                    // hour, (3661%3600)/60 = 1 minute and 3661%60 = 1 second.
                    hours = realTime / 3600;
                    minutes = (realTime % 3600) / 60;
                    seconds = realTime % 60;
                    secondOfTime = realTime;

                    return convert.getData(timeStr);
                }
            }
            // Reached for strings such as "1:2:3" or "-5", which neither pattern accepts.
            throw new KDBizException(BosErrorCode.conversionNotSupported, ResManager.loadKDString("时间转换失败，不支持该类型：", "TimeEdit_1", "bos-form-core") +value.toString() );
        }

        // A non-String value is converted through its string form; null is treated as an empty string.
        return intOfTime(value == null ? "" : value.toString());
    }

    /**
     * Filled on first use by getDataConvert and reused by the same instance afterwards.
     */
    private List<ITimeDataConvert> converts = new ArrayList<>();

    private List<ITimeDataConvert> getDataConvert() {
        if (converts.isEmpty()) {
            converts.add(new IntegerStrConvert());
            converts.add(new FmtStrConvert());
        }

        return converts;
    }

    interface ITimeDataConvert {

        /**
         * 是否支持该数据类型
         * @param value
         * @return
         */
        boolean isMatched(String value);

        /**
         * 转换为秒数
         * @param value
         * @return
         */
        int getData(String value);
    }

    /**
     * 纯数字的秒数字符串
     */
    class IntegerStrConvert implements ITimeDataConvert {

        @Override
        public boolean isMatched(String value) {
            // matches() requires the whole string to be digits; a digit string beyond int range
            // makes parseInt throw NumberFormatException.
            Pattern pattern = Pattern.compile("[0-9]{1,}");
            Matcher matcher = pattern.matcher(value);

            return matcher.matches();
        }

        @Override
        public int getData(String value) {
            return Integer.parseInt(value);
        }
    }

    /**
     * "00:00:00" 格式化
     */
    class FmtStrConvert implements ITimeDataConvert {

        @Override
        public boolean isMatched(String value) {
            // The "." accepts any single separator character, so "12-30-45" also matches; only
            // exactly eight characters can match.
            Pattern  pattern = Pattern.compile("^[0-9][0-9].[0-9][0-9].[0-9][0-9]");
            Matcher matcher = pattern.matcher(value);

            return matcher.matches();
        }

        @Override
        public int getData(String value) {
            int hour = Integer.parseInt(value.substring(0, 2));
            int minute = Integer.parseInt(value.substring(3, 5));
            int second = Integer.parseInt(value.substring(6, 8));

            // For example, "01:02:03" gives 3 + 2*60 + 1*3600 = 3723 seconds.
            return second + minute * 60 + hour * 3600;
        }
    }

}
