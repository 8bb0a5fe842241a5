/*
 * Turns a filter row into a condition when its compare type carries a variable value.
 * getVariableFilter fills in the QFilter, the parameterized SQL text and the description;
 * getScriptFilter fills in the script text and the description. Both upper-case the value and then
 * branch. The two null checks need no date. Any other value goes through getDayOperate, which
 * throws for an unknown value, and through getDay, which computes the cutoff from the entered day
 * count.
 */
package kd.bos.entity.filter;

import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

/**
 * 不需录入比较值的比较方式（值ISNULL为空、NOTISNULL不为空）及录入天数的比较方式（值TODAYBEFORE N天前：
 * 早于今天前第N天；TODAYAFTER N天后：晚于今天后第N天）的解析，见filtermetadata.json
 */
public class DefaultConditionVariableAnalysis implements IConditionVariableAnalysis {

	private static final String ISNULL = "ISNULL";
	private static final String NOTISNULL = "NOTISNULL";
	private static final String TODAYBEFORE = "TODAYBEFORE";
	private static final String TODAYAFTER = "TODAYAFTER";

	@Override
	public void getVariableFilter(ConditionVariableContext ctx) {
		FilterRow row = ctx.getFilterRow();
		String ormName = row.getORMFieldName();
		String fieldName = row.getFilterField().getFieldName();
		// Upper-casing makes the match case-insensitive; the compare type must carry a non-null
		// value.
		String value = row.getCompareType().getValue().toUpperCase();
		if (ISNULL.equals(value)) {
			ctx.setQFilter(QFilter.isNull(ormName));
			ctx.setFilter(fieldName + " IS NULL");
		} else if (NOTISNULL.equals(value)) {
			ctx.setQFilter(new QFilter(ormName, "is not null", null));
			ctx.setFilter(fieldName + " IS NOT NULL");
		} else {
			// The operator is resolved first, so an unknown value throws before this branch writes
			// any output.
			String operate = getDayOperate(value);
			Date day = getDay(value, ctx.getConstantValue());
			ctx.setQFilter(new QFilter(ormName, operate, day));
			// One timestamp parameter, matching the single ? in the text written next.
			ctx.getParam().add(new SqlParameter(fieldName, Types.TIMESTAMP, day));
			ctx.setFilter(fieldName + " " + operate + " ?");
		}
		// Set in every branch, after the filter.
		ctx.setFilterDesc(getDesc(row, ctx.getConstantValue()));
	}

	@Override
	public void getScriptFilter(ConditionVariableContext ctx) {
		FilterRow row = ctx.getFilterRow();
		String fieldName = row.getFilterField().getFieldName();
		String value = row.getCompareType().getValue().toUpperCase();
		if (ISNULL.equals(value)) {
			ctx.setScript(fieldName + " == null");
		} else if (NOTISNULL.equals(value)) {
			ctx.setScript(fieldName + " != null");
		} else {
			// The script carries the date as formatted text instead of a parameter, and its time
			// part is always 00:00:00.
			ctx.setScript(String.format("%s %s DATE('%s')", fieldName, getDayOperate(value),
					format(getDay(value, ctx.getConstantValue()))));
		}
		ctx.setFilterDesc(getDesc(row, ctx.getConstantValue()));
	}

	/**
	 * Only the two day values map to an operator; any other value throws a business exception that
	 * names it.
	 */
	private static String getDayOperate(String value) {
		if (TODAYBEFORE.equals(value)) {
			// Strictly before the cutoff, so the cutoff day itself is excluded.
			return "<";
		} else if (TODAYAFTER.equals(value)) {
			// At or after the cutoff, which getDay has already moved one day further.
			return ">=";
		}
		throw new KDBizException(BosErrorCode.filterSqlBuilder, String.format(
				ResManager.loadKDString("无法解析变量的值:%s", "DefaultConditionVariableAnalysis_0", "bos-entity-core"), value));
	}

	/**
	 * N天前：今天前第N天的零点（早于它）；N天后：今天后第N+1天的零点（不早于它）
	 */
	static Date getDay(String value, int days) {
		// The current time in the JVM's default time zone, truncated to midnight below.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// With 3 days, TODAYBEFORE goes back 3 days, so only times before midnight three days ago
		// match. TODAYAFTER goes forward 4 days, so matches start at the midnight that ends the
		// third day after today. With 0 days the cutoffs are today's midnight and tomorrow's
		// midnight.
		calendar.add(Calendar.DAY_OF_MONTH, TODAYBEFORE.equals(value) ? -days : days + 1);
		return calendar.getTime();
	}

	private static String format(Date day) {
		// SimpleDateFormat is not thread-safe, so a new one is made for each call.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(day);
	}

	private static String getDesc(FilterRow row, int days) {
		String desc = row.getFilterField().getCaption() + " " + row.getCompareType().getName();
		// The day count is appended only when the type takes input, giving for example "<caption>
		// <type name> 3".
		return row.getCompareType().isNeedInput() ? desc + " " + days : desc;
	}
}
