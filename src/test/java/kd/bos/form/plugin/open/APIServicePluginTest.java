package kd.bos.form.plugin.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.plugin.utils.ApiDataToJsonFormatUtils;
import kd.bos.list.ListShowParameter;

/**
 * A new custom service gets its JSON header rows, and its request address takes the number of the app it is opened for
 * and the service's number; a new form
 * service on a sample bill's operation takes the bill's app and its address, and is saved enabled.
 */
public class APIServicePluginTest {

	private static IFormView newService(String type) {
		BaseShowParameter parameter = new BaseShowParameter();
		// the guide opens an AI service on its own page
		parameter.setFormId("1".equals(type) ? "open_apiservice" : "open_apiservice_new");
		parameter.setCustomParam("apiservicetype", type);
		// the app the guide (APIServiceGuidePlugin) passes on
		parameter.setCustomParam("appId", "demo");
		return FormFixture.show(parameter);
	}

	@Test
	public void theAddressOfACustomServiceTakesItsNumber() {
		IFormView view = newService("2");
		assertEquals("/app/demo/{serviceName}", view.getModel().getValue("urlformat"));
		assertEquals("application/json", view.getModel().getValue("headervalue", 0));

		view.getModel().setValue("number", "asp_svc");
		assertEquals("/app/demo/asp_svc", view.getModel().getValue("urlformat"));
	}

	@Test
	public void aNewFormServiceTakesItsBillsAppAndIsSaved() {
		IFormView view = newService("0");
		FormFixture.enter(view, "", "updateValue", "bizobject", "demo_bill2");
		FormFixture.enter(view, "", "updateValue", "operation", "save", "number", "asp_bill2_save", "name", "asp");
		Map<String, Object> save = item("bar_save", "save");
		String saved = FormFixture.invoke(view, "tbmain", "itemClick", save);

		assertTrue(saved, saved.contains("\"type\":\"success\""));
		assertEquals("demo /sys/demo_bill2/save 1", DB.query(DBRoute.basedata, "SELECT FAPPID, FURLFORMAT, FENABLE FROM T_OPEN_APISERVICE"
				+ " WHERE FNUMBER = ?", new Object[] { "asp_bill2_save" },
				rs -> rs.next() ? rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) : null));
	}

	/** A header row the user added stays when the saved service is opened again and when its HTTP method changes. */
	@Test
	public void aHeaderTheUserAddedStaysOnOpenAndOnAMethodChange() {
		IFormView view = newService("0");
		FormFixture.enter(view, "", "updateValue", "bizobject", "demo_bill2");
		FormFixture.enter(view, "", "updateValue", "operation", "audit", "number", "asp_bill2_hdr", "name", "asph");
		IDataModel model = FormFixture.current(view).getModel();
		int row = model.createNewEntryRow("headerentryentity");
		model.setValue("headername", "X-Tenant", row);
		model.setValue("headervalue", "acme", row);
		assertTrue(FormFixture.invoke(view, "tbmain", "itemClick", item("bar_save", "save")).contains("\"type\":\"success\""));

		BaseShowParameter modify = new BaseShowParameter();
		modify.setFormId("open_apiservice_new");
		modify.setPkId(model.getDataEntity().getPkValue());
		modify.setStatus(OperationStatus.EDIT);
		view = FormFixture.show(modify);
		assertEquals("Content-Type X-Tenant=acme accesstoken", headers(FormFixture.current(view).getModel()));
		FormFixture.enter(view, "", "updateValue", "httpmethod", "0");
		assertEquals("Content-Type X-Tenant=acme accesstoken", headers(FormFixture.current(view).getModel()));
	}

	/** The names of the header rows, sorted, with the value of the one the user added. */
	private static String headers(IDataModel model) {
		List<String> names = new ArrayList<>();
		for (DynamicObject header : model.getEntryEntity("headerentryentity")) {
			String name = header.getString("headername");
			names.add(name.startsWith("X-") ? name + "=" + header.getString("headervalue") : name);
		}
		Collections.sort(names);
		return String.join(" ", names);
	}

	/**
	 * An AI service saves its number, name and AI commands, refusing a command that it repeats or that another service
	 * answers; opened again as the list's modify opens it, its page shows the commands.
	 */
	@Test
	public void anAiServiceSavesItsCommandsAndARepeatedCommandIsRefused() {
		IFormView view = newService("1");
		FormFixture.enter(view, "", "updateValue", "number", "asp_ai", "name", "aspai");
		FormFixture.invoke(view, "tbaicommand", "itemClick", item("addaicommand", "addaicommand"));
		IDataModel model = FormFixture.current(view).getModel();
		model.setValue("ainumber", "asp_open", 0);
		model.setValue("ainumber", "asp_open", 1);
		Map<String, Object> save = item("bar_save", "save");
		assertTrue(FormFixture.invoke(view, "tbmain", "itemClick", save).contains("AI命令重复。"));
		FormFixture.current(view).getModel().setValue("ainumber", "asp_close", 1);
		assertTrue(FormFixture.invoke(view, "tbmain", "itemClick", save).contains("\"type\":\"success\""));

		IFormView other = newService("1");
		FormFixture.enter(other, "", "updateValue", "number", "asp_ai2", "name", "aspai2");
		FormFixture.current(other).getModel().setValue("ainumber", "asp_close", 0);
		assertTrue(FormFixture.invoke(other, "tbmain", "itemClick", save).contains("AI命令重复。"));

		BillShowParameter modify = new BillShowParameter();
		modify.setFormId("open_apiservice");
		modify.setPkId(FormFixture.current(view).getModel().getDataEntity().getPkValue());
		modify.setStatus(OperationStatus.EDIT);
		model = FormFixture.show(modify).getModel();
		assertEquals("asp_ai asp_open asp_close", model.getValue("number") + " " + model.getValue("ainumber", 0) + " "
				+ model.getValue("ainumber", 1));
	}

	/**
	 * The filter tab offers the service's URL parameters as the values of its rows, clearing a value none of them names;
	 * a row that compares with no value is refused on save, one with a parameter is saved in the query's filter, without
	 * the link of the last row that has a column; a row with no compare fails the save with an error shown.
	 */
	@Test
	public void theFilterTabOffersTheUrlParametersAndItsFilterIsSaved() {
		IFormView view = newService("0");
		FormFixture.enter(view, "", "updateValue", "bizobject", "demo_bill2");
		FormFixture.enter(view, "", "updateValue", "operation", "query", "number", "asp_bill2_query", "name", "aspq");
		IDataModel model = FormFixture.current(view).getModel();
		model.setValue("urlparamname", "no", model.createNewEntryRow("urlparamentryentity"));
		model.setValue("respparamname", "billno", model.createNewEntryRow("respentryentity"));
		// a filter row added from the filter tab's toolbar
		FormFixture.invoke(view, "tbqueryfilter", "itemClick", item("addqueryfilter", "addqueryfilter"));
		model = FormFixture.current(view).getModel();
		int row = model.getEntryRowCount("filter_entity") - 1;
		assertEquals(1, row);
		model.setValue("filter_column", "billno", row);
		model.setValue("filter_compare", "=", row);
		model.setValue("filter_value", "gone", row);
		String tab = FormFixture.invoke(view, "tabap", "selectTab", "queryfiltertab");
		assertTrue(tab, tab.contains("\"no\""));
		assertEquals(null, FormFixture.current(view).getModel().getValue("filter_value", row));
		Map<String, Object> save = item("bar_save", "save");
		// the program runs with its key-value query setting, under which the save builds the query's filter
		System.setProperty("api.AllowKVQuery", "true");
		try {
			assertTrue(FormFixture.invoke(view, "tbmain", "itemClick", save).contains("请选择比较变量"));
			FormFixture.current(view).getModel().setValue("filter_value", "no", row);
			assertTrue(FormFixture.invoke(view, "tbmain", "itemClick", save).contains("\"type\":\"success\""));
		} finally {
			System.clearProperty("api.AllowKVQuery");
		}
		assertEquals("billno = [no] no", DB.query(DBRoute.basedata, "SELECT S.FFILTERPARAM, F.FFILTER_VALUE FROM T_OPEN_APISERVICE S"
				+ " JOIN T_OPEN_APISERVICE_FILTER F ON F.FID = S.FID WHERE S.FNUMBER = ? AND F.FFILTER_COLUMN = ?",
				new Object[] { "asp_bill2_query", "billno" },
				rs -> rs.next() ? rs.getString(1).trim() + " " + rs.getString(2) : null));

		// the row compared by IS_NULL instead: its saved filter takes a bill number that is null or empty
		FormFixture.current(view).getModel().setValue("filter_compare", "IS_NULL", row);
		System.setProperty("api.AllowKVQuery", "true");
		try {
			assertTrue(FormFixture.invoke(view, "tbmain", "itemClick", save).contains("\"type\":\"success\""));
		} finally {
			System.clearProperty("api.AllowKVQuery");
		}
		String filter = DB.query(DBRoute.basedata, "SELECT FFILTERPARAM FROM T_OPEN_APISERVICE WHERE FNUMBER = ?",
				new Object[] { "asp_bill2_query" }, rs -> rs.next() ? rs.getString(1) : null);
		assertEquals("[null][]", DB.query(DBRoute.basedata, "SELECT BILLNO FROM (VALUES (CAST(NULL AS VARCHAR)), (''), ('A-1')) T(BILLNO)"
				+ " WHERE " + filter + " ORDER BY BILLNO", new Object[0], rs -> {
					StringBuilder numbers = new StringBuilder();
					while (rs.next()) {
						numbers.append("[").append(rs.getString(1)).append("]");
					}
					return numbers.toString();
				}));

		// an AND on that row, followed only by a new row without a column, is left out of the saved filter
		FormFixture.current(view).getModel().setValue("filter_link", "AND", row);
		FormFixture.invoke(view, "tbqueryfilter", "itemClick", item("addqueryfilter", "addqueryfilter"));
		System.setProperty("api.AllowKVQuery", "true");
		try {
			assertTrue(FormFixture.invoke(view, "tbmain", "itemClick", save).contains("\"type\":\"success\""));
		} finally {
			System.clearProperty("api.AllowKVQuery");
		}
		assertEquals(filter, DB.query(DBRoute.basedata, "SELECT FFILTERPARAM FROM T_OPEN_APISERVICE WHERE FNUMBER = ?",
				new Object[] { "asp_bill2_query" }, rs -> rs.next() ? rs.getString(1) : null));

		// that row without its compare fails the save, and the user is shown the error
		FormFixture.current(view).getModel().setValue("filter_compare", null, row);
		System.setProperty("api.AllowKVQuery", "true");
		try {
			assertTrue(FormFixture.invoke(view, "tbmain", "itemClick", save).contains("\"type\":\"error\""));
		} finally {
			System.clearProperty("api.AllowKVQuery");
		}
	}

	/**
	 * The URL parameters' toolbar adds a row at the end, inserts one before the focused row and deletes the selected
	 * rows (asking for one when none is); 从业务对象添加 on the URL parameters' tab opens the field picker, whose fields
	 * land in the URL parameter rows.
	 */
	@Test
	public void theUrlParametersRowsAreEditedFromTheirToolbarAndPickedFromTheBusinessObject() {
		IFormView view = newService("0");
		FormFixture.enter(view, "", "updateValue", "bizobject", "demo_bill2");
		FormFixture.invoke(view, "tabap", "selectTab", "queryparam");
		FormFixture.invoke(view, "tbqueryparam", "itemClick", item("addqueryparam", "addqueryparam"));
		IDataModel model = FormFixture.current(view).getModel();
		model.setValue("urlparamname", "a", 0);
		model.setValue("urlparamname", "c", 1);
		FormFixture.post(view, grid(1), "tbqueryparam", "itemClick", item("insertqueryparam", "insertqueryparam"));
		FormFixture.current(view).getModel().setValue("urlparamname", "b", 1);
		assertTrue(FormFixture.post(view, grid(-1), "tbqueryparam", "itemClick", item("deletequeryparam", "deletequeryparam"))
				.contains("请选择要删除的分录行"));
		FormFixture.post(view, grid(0), "tbqueryparam", "itemClick", item("deletequeryparam", "deletequeryparam"));
		assertEquals("b c", names(view));

		// the picker is shown behind the licence check, which the licence stand-in refuses
		assertTrue(FormFixture.invoke(view, "tabap", "itemClick", item("queryparam", "addqueryfromobj")).contains("许可"));
		IFormView picker = picker(view, null, "bos_listf7", "entityId", "demo_bill2");
		FormFixture.invoke(picker, "billlistap", "listRowDoubleClick", 0, "demo_bill2/billno/TextProp");
		assertEquals("b c billno", names(view));
		assertEquals("billno TextProp 单据编号 true", row(view, "urlparamentryentity", "urlparamname", "urlparamtype", "urlparamdes", "urlparammust"));
	}

	/** A column picked for the focused one of several blank filter rows lands in a filter row of its own. */
	@Test
	public void aColumnPickedForABlankFilterRowLandsInTheFilterRows() {
		IFormView view = newService("0");
		FormFixture.enter(view, "", "updateValue", "bizobject", "demo_bill2");
		FormFixture.invoke(view, "tabap", "selectTab", "queryfiltertab");
		FormFixture.invoke(view, "tbqueryfilter", "itemClick", item("addqueryfilter", "addqueryfilter"));
		FormFixture.invoke(view, "tbqueryfilter", "itemClick", item("addqueryfilter", "addqueryfilter"));
		IFormView picker = picker(view, null, "bos_listf7", "entityId", "demo_bill2");
		FormFixture.invoke(picker, "billlistap", "listRowDoubleClick", 0, "demo_bill2/billno/TextProp");
		IDataModel model = FormFixture.current(view).getModel();
		assertEquals("1 billno", model.getEntryRowCount("filter_entity") + " " + model.getValue("filter_column", 0));
	}

	/** A click of a bar item: the page's or the toolbar's item, and its operation. */
	private static Map<String, Object> item(String itemKey, String operationKey) {
		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", itemKey);
		item.put("operationKey", operationKey);
		return item;
	}

	/** The URL parameters' grid with the row focused and selected, none for -1, as the page posts it. */
	private static Map<String, Object> grid(int row) {
		Map<String, Object> state = new HashMap<>();
		state.put("focus", row);
		state.put("selRows", row < 0 ? Collections.emptyList() : Collections.singletonList(row));
		return Collections.singletonMap("urlparamentryentity", state);
	}

	/** The names of the URL parameter rows, in their order. */
	private static String names(IFormView service) {
		StringBuilder names = new StringBuilder();
		for (DynamicObject row : FormFixture.current(service).getModel().getEntryEntity("urlparamentryentity")) {
			names.append(names.length() > 0 ? " " : "").append(row.getString("urlparamname"));
		}
		return names.toString();
	}

	/**
	 * The response's picker needs the service's business object; it lists the object's fields, or, for a custom
	 * service, those of the object clicked in the tree of its app's objects, and those picked land in the service's
	 * response rows, or in its body rows when picked from the body's tab, with their field, type and name.
	 */
	@Test
	public void theFieldsPickedLandInTheServicesRows() {
		IFormView view = newService("0");
		assertTrue(FormFixture.invoke(view, "addrespfromobj", "click").contains("“业务对象”字段信息或者“所属应用”为空"));
		FormFixture.enter(view, "", "updateValue", "bizobject", "demo_bill2");
		// the picker and the previews are shown behind the licence check, which the licence stand-in refuses
		assertTrue(FormFixture.invoke(view, "addrespfromobj", "click").contains("许可"));
		assertTrue(FormFixture.invoke(view, "btnresppreview", "click").contains("许可"));

		// behind it, the picker as the page opens it: OK needs a row, a double click picks one
		IFormView picker = picker(view, "responseBill", "bos_listf7", "entityId", "demo_bill2");
		assertTrue(FormFixture.invoke(picker, "billlistap", "refresh").contains("\"entryentity.qty\",\"数量\""));
		assertTrue(FormFixture.invoke(picker, "btnok", "click").contains("请选择字段"));
		FormFixture.invoke(picker, "billlistap", "listRowDoubleClick", 0, "demo_bill2/billno/TextProp");
		assertEquals("billno TextProp 单据编号 true", row(view, "respentryentity", "respparamname", "respparamtype", "respdes", "respparammust"));
		// the response's preview shows the JSON of its rows that the page passes
		String json = ApiDataToJsonFormatUtils.getJsonFormatData(FormFixture.current(view).getModel().getEntryEntity("respentryentity"),
				"respparamtype", "respparamname", "respexample");
		IFormView preview = FormFixture.dialog(view, "api_param_priview", null, Collections.singletonMap("previewData", json));
		assertTrue(json, json.contains("billno") && json.equals(preview.getModel().getValue("previewdata")));

		view = newService("2");
		FormFixture.invoke(view, "tabap", "selectTab", "bodytab");
		assertTrue(FormFixture.invoke(view, "tabap", "itemClick", item("bodytab", "api_addformobj")).contains("许可"));
		picker = picker(view, null, "bos_treelistf7", "appId", "demo");
		FormFixture.invoke(picker, "treeview", "treeNodeClick", "demo", "demo_bill1");
		FormFixture.invoke(picker, "billlistap", "listRowClick", 0, "demo_bill1/entryentity.qty/DecimalProp");
		FormFixture.invoke(picker, "btnok", "click");
		assertEquals("entryentity.qty DecimalProp 数量 true", row(view, "bodyentryentity", "paramname", "paramtype", "bodyparamdes", "must"));
	}

	/** The field picker (api_choosefieldpage) in the list form given, as the service page opens it for the bill position. */
	private static IFormView picker(IFormView service, String billPosition, String listFormId, String param, String value) {
		ListShowParameter parameter = ShowFormHelper.createShowListForm("api_choosefieldpage", true, 0, true);
		parameter.setFormId(listFormId);
		parameter.setParentPageId(service.getPageId());
		parameter.setCloseCallBack(new CloseCallBack(APIServicePlugin.class.getName(), "api_choosefieldpage"));
		parameter.setCustomParam("billPosition", billPosition);
		parameter.setCustomParam(param, value);
		return FormFixture.show(parameter);
	}

	/** The fields of the entry's last row, as the service page holds them after the picker closed. */
	private static String row(IFormView service, String entry, String... fields) {
		IDataModel model = FormFixture.current(service).getModel();
		int row = model.getEntryRowCount(entry) - 1;
		StringBuilder values = new StringBuilder();
		for (String field : fields) {
			values.append(values.length() > 0 ? " " : "").append(model.getValue(field, row));
		}
		return values.toString();
	}
}
