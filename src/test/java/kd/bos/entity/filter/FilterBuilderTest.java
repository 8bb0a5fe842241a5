/*
 * Checks how FilterBuilder turns a FilterCondition of SimpleFilterRow entries into three forms: a
 * QFilter, a SQL string with placeholders plus its parameter list, and a filter script. row()
 * builds one row from a left bracket, field, compare code, optional value, right bracket and logic
 * code. build() wraps the rows in a condition on the demo_bill1 entity and calls buildFilter, so
 * the tests can read the results. plain() collapses whitespace so the expected strings don't
 * depend on the builder's spacing. The cases are an OR group, a multi-value IN, null and
 * relative-date comparisons, a nested base data path and an unclosed bracket.
 */
package kd.bos.entity.filter;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

public class FilterBuilderTest {

	@BeforeClass
	public static void signedIn() {
		RequestContext.getOrCreate().setUserId("1");
	}

	private static SimpleFilterRow row(String left, String field, String compare, String value, String right, String logic) {
		SimpleFilterRow row = new SimpleFilterRow();
		row.setLeftBracket(left);
		row.setFieldName(field);
		row.setCompareType(compare);
		// A null value leaves the value list empty, as for the null check on billno in the third
		// test.
		if (value != null) {
			row.getValue().add(new FilterValue(value));
		}
		row.setRightBracket(right);
		row.setLogic(logic);
		return row;
	}

	private static FilterBuilder build(SimpleFilterRow... rows) {
		FilterCondition condition = new FilterCondition();
		condition.getFilterRow().addAll(Arrays.asList(rows));
		FilterBuilder builder = new FilterBuilder(EntityMetadataCache.getDataEntityType("demo_bill1"), condition);
		builder.buildFilter();
		return builder;
	}

	private static String plain(String text) {
		// Every run of spaces, tabs or newlines becomes one space, and the ends are trimmed, so "(
		// ( billno\n LIKE ?" reads "( ( billno LIKE ?".
		return text.replaceAll("\\s+", " ").trim();
	}

	@Test
	public void savedConditionBuildsQFilterSqlAndScript() {
		// (billno contains A or amount > 5)
		FilterBuilder builder = build(row("(", "billno", "59", "A", "", "1"), row("", "amount", "21", "5", ")", "0"));
		assertEquals("(billno LIKE '%A%' OR amount > 5.0)", builder.getQFilter().toString());
		assertEquals("( ( billno LIKE ? OR amount > ? ) )", plain(builder.getFilterString()));
		// The parameters hold the LIKE pattern with its % wildcards already added and the amount
		// as 5.0, while the script writes the amount as 5.
		assertEquals("[%A%, 5.0]", Arrays.toString(builder.getFilterObject().getParam().stream().map(SqlParameter::getValue).toArray()));
		assertEquals("( ( billno like '%A%' or amount > 5 ) )", plain(builder.buildFilterScript()[0]));
	}

	@Test
	public void aComboFieldInSeveralValuesHasAPlaceholderForEach() {
		SimpleFilterRow in = row("", "billstatus", "110", "A", "", "0");
		in.getValue().add(new FilterValue("B"));
		FilterBuilder builder = build(in);
		// Two FilterValues on one row give two placeholders, and the parameters keep the values in
		// the order they were added.
		assertEquals("( billstatus IN (?,?) )", plain(builder.getFilterString()));
		assertEquals("[A, B]", Arrays.toString(builder.getFilterObject().getParam().stream().map(SqlParameter::getValue).toArray()));
	}

	@Test
	public void emptyAndDaysComparisonsUseTheVariableAnalysis() {
		FilterBuilder builder = build(row("", "billno", "36", null, "", "0"), row("", "date", "46", "3", "", "0"));
		// three days before today: dates before the start of that day
		Calendar day = Calendar.getInstance();
		// The expected bound is midnight three days back. Calendar is lenient, so on the 2nd of a
		// month the day -1 rolls back into the previous month.
		day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH) - 3, 0, 0, 0);
		// set with six fields leaves the milliseconds from getInstance in place. Zeroing them
		// makes the Date equal to the builder's parameter.
		day.set(Calendar.MILLISECOND, 0);
		QFilter expected = QFilter.isNull("billno").and(new QFilter("date", "<", day.getTime()));
		assertEquals(expected.toString(), builder.getQFilter().toString());
		assertEquals("( billno IS NULL AND date < ? )", plain(builder.getFilterString()));
		assertEquals(day.getTime(), (Date) builder.getFilterObject().getParam().get(0).getValue());
		assertEquals("( billno == null and date < DATE('" + new SimpleDateFormat("yyyy-MM-dd").format(day.getTime())
				+ " 00:00:00') )", plain(builder.buildFilterScript()[0]));
	}

	/** A field two levels down a base data field that refers to its own base data: the city's parent's name. */
	@Test
	public void aFieldTwoLevelsDownABasedataFieldIsFilteredOn() {
		FilterCondition condition = new FilterCondition();
		condition.getFilterRow().add(row("", "city.parent.name", "67", "广东", "", "0"));
		// The entity is bos_controlsample rather than the demo bill of build(), since its city
		// field refers to base data with a parent of its own.
		FilterBuilder builder = new FilterBuilder(EntityMetadataCache.getDataEntityType("bos_controlsample"), condition);
		builder.buildFilter();
		assertEquals("city.parent.name = '广东'", builder.getQFilter().toString());
	}

	@Test(expected = KDBizException.class)
	public void unclosedBracketIsRefused() {
		// The first row opens a bracket that no row closes, so buildFilter throws KDBizException.
		build(row("(", "billno", "67", "A", "", "0"), row("", "amount", "21", "5", "", "0"));
	}
}
