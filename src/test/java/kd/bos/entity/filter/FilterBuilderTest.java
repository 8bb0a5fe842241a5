package kd.bos.entity.filter;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.IEntityMetaDataProvider;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

public class FilterBuilderTest {

	/** No runtime metadata is stored for the test entity: every lookup finds nothing. */
	@Before
	public void noStoredMetadata() {
		EntityMetadataCache.setProvider((IEntityMetaDataProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IEntityMetaDataProvider.class }, (proxy, method, args) -> null));
	}

	@After
	public void defaultProvider() {
		EntityMetadataCache.setProvider(null);
	}

	private static MainEntityType bill() {
		MainEntityType type = new MainEntityType("bill");
		TextProp billno = new TextProp();
		billno.setName("billno");
		billno.setDisplayName(new LocaleString("单号"));
		type.registerSimpleProperty(billno);
		DecimalProp qty = new DecimalProp();
		qty.setName("qty");
		qty.setDisplayName(new LocaleString("数量"));
		type.registerSimpleProperty(qty);
		DateProp bizdate = new DateProp();
		bizdate.setName("bizdate");
		bizdate.setDisplayName(new LocaleString("日期"));
		type.registerSimpleProperty(bizdate);
		return type;
	}

	private static SimpleFilterRow row(String left, String field, String compare, String value, String right, String logic) {
		SimpleFilterRow row = new SimpleFilterRow();
		row.setLeftBracket(left);
		row.setFieldName(field);
		row.setCompareType(compare);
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
		FilterBuilder builder = new FilterBuilder(bill(), condition);
		builder.buildFilter();
		return builder;
	}

	private static String plain(String text) {
		return text.replaceAll("\\s+", " ").trim();
	}

	@Test
	public void savedConditionBuildsQFilterSqlAndScript() {
		// (billno contains A or qty > 5)
		FilterBuilder builder = build(row("(", "billno", "59", "A", "", "1"), row("", "qty", "21", "5", ")", "0"));
		assertEquals("(billno LIKE '%A%' OR qty > 5.0)", builder.getQFilter().toString());
		assertEquals("( ( billno LIKE ? OR qty > ? ) )", plain(builder.getFilterString()));
		assertEquals("[%A%, 5.0]", Arrays.toString(builder.getFilterObject().getParam().stream().map(SqlParameter::getValue).toArray()));
		assertEquals("( ( billno like '%A%' or qty > 5 ) )", plain(builder.buildFilterScript()[0]));
	}

	@Test
	public void emptyAndDaysComparisonsUseTheVariableAnalysis() {
		FilterBuilder builder = build(row("", "billno", "36", null, "", "0"), row("", "bizdate", "46", "3", "", "0"));
		// three days before today: dates before the start of that day
		Calendar day = Calendar.getInstance();
		day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH) - 3, 0, 0, 0);
		day.set(Calendar.MILLISECOND, 0);
		QFilter expected = QFilter.isNull("billno").and(new QFilter("bizdate", "<", day.getTime()));
		assertEquals(expected.toString(), builder.getQFilter().toString());
		assertEquals("( billno IS NULL AND bizdate < ? )", plain(builder.getFilterString()));
		assertEquals(day.getTime(), (Date) builder.getFilterObject().getParam().get(0).getValue());
		assertEquals("( billno == null and bizdate < DATE('" + new SimpleDateFormat("yyyy-MM-dd").format(day.getTime())
				+ " 00:00:00') )", plain(builder.buildFilterScript()[0]));
	}

	@Test(expected = KDBizException.class)
	public void unclosedBracketIsRefused() {
		build(row("(", "billno", "67", "A", "", "0"), row("", "qty", "21", "5", "", "0"));
	}
}
