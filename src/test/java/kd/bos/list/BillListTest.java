/*
 * The tests seed rows into a bill's table, open its list through the form fixture, and read the
 * rows the list sends back as JSON. A refresh from the list control or the toolbar queries again,
 * so rows added later show up, while the filter last applied from the panel stays in force until
 * another search replaces it. Filters can also arrive with the show parameter. The tests also
 * cover the mobile list form, amount formatting, the fields the filter panel offers with fast,
 * common and scheme searches, and a search the panel refuses, which leaves the earlier search in
 * force.
 */
package kd.bos.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

/**
 * The shipped list of the conversion's source bill sends the page of its rows that its filter panel leaves, also
 * when it is refreshed by its toolbar or by the client, and those the page was opened with.
 */
public class BillListTest {

	@Test
	public void theListSendsTheRowsItsFilterLeaves() {
		// BL-1 and BL-2 are seeded before the list opens.
		DB.execute(DBRoute.basedata, "MERGE INTO t_botp_srcbill (fid, fbillno, fbillstatus) KEY (fid) VALUES (?, ?, ?), (?, ?, ?)",
				new Object[] { 4401, "BL-1", "A", 4402, "BL-2", "B" });
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("botp_srcbill");
		IFormView list = FormFixture.show(parameter);
		// The first refresh runs before BX-3 exists; the next refresh still lists it, so each
		// refresh reads the table again.
		FormFixture.invoke(list, "billlistap", "refresh");
		DB.execute(DBRoute.basedata, "MERGE INTO t_botp_srcbill (fid, fbillno, fbillstatus) KEY (fid) VALUES (?, ?, ?)",
				new Object[] { 4403, "BX-3", "C" });

		String all = FormFixture.invoke(list, "billlistap", "refresh");
		// A common search on bill number BL- narrows the list to the two BL rows.
		String narrowed = FormFixture.invoke(list, "filtercontainerap", "commonSearch", Collections.emptyList(),
				Collections.singletonList(filter("BL-")), "");
		// BL-4, added after the search, is picked up by both refresh paths, and BX-3 stays out
		// because the narrowing holds.
		DB.execute(DBRoute.basedata, "MERGE INTO t_botp_srcbill (fid, fbillno, fbillstatus) KEY (fid) VALUES (?, ?, ?)",
				new Object[] { 4404, "BL-4", "A" });
		Map<String, Object> refresh = new HashMap<>();
		refresh.put("itemKey", "tblrefresh");
		refresh.put("operationKey", "refresh");
		String refreshed = FormFixture.invoke(list, "toolbarap", "itemClick", refresh);
		String rebound = FormFixture.invoke(list, "billlistap", "refresh");
		// An empty bill number condition lifts the narrowing, and BX-3 returns.
		String unfiltered = FormFixture.invoke(list, "filtercontainerap", "commonSearch", Collections.emptyList(),
				Collections.singletonList(filter("")), "");

		// Each row is sent as bill number, status and id in that order.
		assertTrue(all, all.contains("\"BL-1\",\"A\",4401"));
		assertTrue(all, all.contains("\"BX-3\",\"C\",4403"));
		assertTrue(narrowed, narrowed.contains("\"rowcount\":2") && !narrowed.contains("BX-3"));
		assertTrue(refreshed, refreshed.contains("BL-4") && !refreshed.contains("BX-3"));
		assertTrue(rebound, rebound.contains("BL-4") && !rebound.contains("BX-3"));
		assertTrue(unfiltered, unfiltered.contains("BX-3"));

		parameter = new ListShowParameter();
		parameter.setBillFormId("botp_srcbill");
		// A filter set on the show parameter restricts the list from its first refresh.
		parameter.getListFilterParameter().setFilter(QFilter.like("billno", "BX-%"));
		String opened = FormFixture.invoke(FormFixture.show(parameter), "billlistap", "refresh");
		assertTrue(opened, opened.contains("BX-3") && !opened.contains("BL-1"));
	}

	/** A bill's mobile list opens on the form its mobile list design names, bos_moblist, with the bill's rows. */
	@Test
	public void theMobileListOfABillShowsItsRows() {
		DB.execute(DBRoute.basedata, "MERGE INTO t_bos_controlsample (fid, fbillno) KEY (fid) VALUES (?, ?)", new Object[] { 4431L, "ML-1" });
		MobileListShowParameter parameter = new MobileListShowParameter();
		parameter.setBillFormId("bos_controlsample");
		IFormView list = FormFixture.show(parameter);

		// The view opened for a mobile list parameter has the form id bos_moblist, not the bill's.
		assertEquals("bos_moblist", list.getFormShowParameter().getFormId());
		String rows = FormFixture.invoke(list, "billlistap", "refresh");
		assertTrue(rows, rows.contains("\"ML-1\""));
	}

	@Test
	public void theListShowsAnAmountAtItsFieldsScale() {
		// One amount has a fraction and one is zero.
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1 (fid, fbillno, fbillstatus, famount) KEY (fid) VALUES (?, ?, ?, ?), (?, ?, ?, ?)",
				new Object[] { 4411L, "DL-1", "A", new java.math.BigDecimal("1234.5"), 4412L, "DL-2", "A", 0 });
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("demo_bill1");
		String rows = FormFixture.invoke(FormFixture.show(parameter), "billlistap", "refresh");

		// 1234.5 is shown as 1,234.50, with grouping and two decimals; the row with amount 0 sends
		// null for the two values before its id.
		assertTrue(rows, rows.contains("\"1,234.50\",4411") && rows.contains("null,null,4412"));
	}

	@Test
	public void theFilterPanelOffersTheListsFieldsAndEachNarrowsTheRows() {
		// The rows differ in status, amount and month, so each condition keeps a different subset.
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1 (fid, fbillno, fbillstatus, famount, fdate) KEY (fid)"
				+ " VALUES (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)", new Object[] { 4421L, "FP-1", "A", 10, java.sql.Date.valueOf("2024-01-05"),
						4422L, "FP-2", "C", 20, java.sql.Date.valueOf("2024-02-05") });
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("demo_bill1");
		IFormView list = FormFixture.show(parameter);
		// Loading the root control returns the panel's setup: the fast filter on billno and the
		// fields it offers.
		String panel = FormFixture.invoke(list, "", "loadData");
		String fast = FormFixture.invoke(list, "filtercontainerap", "commonSearch",
				Collections.singletonList(row("billno", null, "FP-")), Collections.emptyList(), "");
		// The date condition with compare type 1 and the two January bounds keeps only FP-1.
		String common = FormFixture.invoke(list, "filtercontainerap", "commonSearch", Collections.emptyList(),
				Collections.singletonList(row("date", "1", "2024-01-01", "2024-01-31")), "");
		// 67 (equal) is a compare type the bill status doesn't offer: its own default is taken
		String scheme = FormFixture.invoke(list, "filtercontainerap", "schemeSearch", Collections.emptyList(),
				Arrays.asList(row("billstatus", "67", "C"), row("amount", "21", "15")), "");
		// The refresh after the scheme search keeps its one row, so the scheme stays applied.
		String refreshed = FormFixture.invoke(list, "billlistap", "refresh");

		for (String field : new String[] { "\"fast\":{\"vi\":63,\"conditions\":[{\"entryEntity\":\"demo_bill1\",\"fieldName\":\"billno\"",
				"\"fieldName\":\"billstatus\"", "\"fieldName\":\"currency\"", "\"fieldName\":\"date\"", "\"fieldName\":\"amount\"" }) {
			assertTrue(panel, panel.contains(field));
		}
		assertTrue(fast, fast.contains("\"rowcount\":2") && fast.contains("FP-1"));
		assertTrue(common, common.contains("FP-1") && !common.contains("FP-2"));
		assertTrue(scheme, scheme.contains("\"rowcount\":1") && scheme.contains("FP-2"));
		assertTrue(refreshed, refreshed.contains("\"rowcount\":1") && refreshed.contains("FP-2"));
	}

	/** A search the panel refuses (a key not there below the city) leaves the list on the search before it. */
	@Test
	public void aRefusedSearchLeavesTheListAsItWas() {
		// A country and a city under it, then one sample row with that city and one without a
		// city.
		DB.execute(DBRoute.basedata, "MERGE INTO t_bd_country (fid, fname) KEY (fid) VALUES (?, ?)", new Object[] { 4441L, "国-LR" });
		DB.execute(DBRoute.basedata, "MERGE INTO t_bd_admindivision (fid, fcountryid, fname) KEY (fid) VALUES (?, ?, ?)",
				new Object[] { 4442L, 4441L, "城-LR" });
		DB.execute(DBRoute.basedata, "MERGE INTO t_bos_controlsample (fid, fbillno, fcityid) KEY (fid) VALUES (?, ?, ?), (?, ?, ?)",
				new Object[] { 4443L, "LR-1", 4442L, 4444L, "LR-2", null });
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("bos_controlsample");
		IFormView list = FormFixture.show(parameter);
		FormFixture.invoke(list, "filtercontainerap", "schemeSearch", Collections.emptyList(),
				Collections.singletonList(row("city.country.name", "67", "国-LR")), "");
		// city.nosuch names no field under the city, so the panel refuses this search.
		FormFixture.invoke(list, "filtercontainerap", "schemeSearch", Collections.emptyList(),
				Collections.singletonList(row("city.nosuch", "67", "x")), "");

		// The country search before the refused one still holds: one row, LR-1.
		String refreshed = FormFixture.invoke(list, "billlistap", "refresh");
		assertTrue(refreshed, refreshed.contains("\"rowcount\":1") && refreshed.contains("LR-1"));
	}

	/**
	 * Builds one filter row with single-item lists for field and compare, leaves Compare out when
	 * it is null, and lists the values as given.
	 */
	private static Map<String, Object> row(String field, String compare, String... values) {
		Map<String, Object> row = new HashMap<>();
		row.put("FieldName", Collections.singletonList(field));
		if (compare != null) {
			row.put("Compare", Collections.singletonList(compare));
		}
		row.put("Value", Arrays.asList(values));
		return row;
	}

	/**
	 * A bill-number condition with no compare type, as the common searches send it.
	 */
	private static Map<String, Object> filter(String billno) {
		return row("billno", null, billno);
	}
}
