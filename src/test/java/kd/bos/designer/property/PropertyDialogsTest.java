/*
 * Opens the designer's property dialogs through FormFixture as children of the page the designer
 * opens them from, drives their grids, buttons and nested dialogs, and checks what each hands
 * back. A dialog's returned value is read from ListOperationTest.returned, which the Before method
 * clears so each test sees only its own returns. Nested dialogs are closed through a CloseCallBack
 * naming the parent's plugin and action, and the parent view is fetched again with
 * FormFixture.current before its own OK. Panels that an editor shows behind a licence check are
 * opened by hand under the page id the editor keeps in its page cache.
 */
package kd.bos.designer.property;

import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.operate.listop.ListOperationTest;
import kd.bos.mvc.form.IFormController;

/**
 * The designer's property dialogs, opened from a page as the designer opens them, each returning its
 * value to that page.
 */
public class PropertyDialogsTest {

	@Before
	public void enter() {
		// Every test runs as the same user in one session.
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("pd");
		// Cleared so the indexes read by the asserts hold only this test's returns.
		ListOperationTest.returned.clear();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> returned() {
		// Index 1 is where these tests read a map-shaped returned value; the cast fails if a
		// dialog put something else there.
		return (Map<String, Object>) ListOperationTest.returned.get(1);
	}

	@Test
	public void theOperationTypeDialogReturnsTheFocusedType() {
		IFormView view = FormFixture.dialog("ide_operationedit", "ide_operationtypeselect", params("MetaContext",
				Collections.singletonList(params("_Type_", "FormMetadata", "Id", "bos_user"))));
		int rows = view.getModel().getEntryRowCount("entryentity");
		// More than one type is listed, and the list runs in ascending fid, so the first row's fid
		// is at most the last one's.
		assertEquals(true, rows > 1);
		assertEquals(true, ((Long) view.getModel().getValue("fid", 0)) <= (Long) view.getModel().getValue("fid", rows - 1));

		((EntryGrid) view.getControl("entryentity")).selectRows(1);
		((Button) view.getControl("btnok")).click();

		// Row 1 is selected, so the FType returned must equal that row's ftype.
		assertEquals(view.getModel().getValue("ftype", 1), returned().get("FType"));
	}

	@Test
	public void anOperationOpensWithThePanelOfItsTypeAndReturnsItsParameterRulesAndPermissionOnOk() {
		// The bill is passed in the shape the designer uses for its metadata items, nested twice
		// inside MetaContext.
		Map<String, Object> bill = params("_Type_", "BillEntity", "Id", "demo_bill1", "Key", "demo_bill1", "Name", params("zh_CN", "bill"));
		IFormView view = FormFixture.dialog("ide_operationselect", "ide_operationedit", params("formId", "demo_bill1",
				"MetaContext", Collections.singletonList(Collections.singletonList(bill)),
				"op", params("_Type_", "Operation", "Id", "audit", "Key", "audit", "OperationType", "audit", "Name", params("zh_CN", "审核"))));
		// The operation's key shows up in the fcode field once the editor loads it.
		assertEquals("audit", view.getModel().getValue("fcode"));
		// the editor showed the audit panel, which the licence check refused: it is opened behind that check
		FormShowParameter panel = new FormShowParameter();
		panel.setFormId("ide_auditpara");
		// The panel takes the page id that the editor stored under TabParaSettings_PageId, so it
		// is the page the editor reads its parameter from.
		panel.setPageId(view.getService(IPageCache.class).get("TabParaSettings_PageId"));
		panel.setParentPageId(view.getPageId());
		// Status C set here is the value that must come back in the returned Parameter.
		FormFixture.show(panel).getModel().setValue("AuditStatus", "C");
		// its valid rules, permission item and business rule dialogs return what was picked
		IFormView rules = FormFixture.dialog(view, "ide_validrules", new CloseCallBack(OperationEditPlugin.class.getName(), "setValidRules"),
				params("Rules", "[]"));
		((Button) rules.getControl("btnnew")).click();
		// The new rule's description is what must come back in the Validations list.
		rules.getModel().setValue("Description", "必录", 0);
		((Button) rules.getControl("btnok")).click();
		IFormView items = FormFixture.dialog(view, "ide_permitemsselect", new CloseCallBack(OperationEditPlugin.class.getName(), "selectPermitems"),
				params("value", Collections.singletonList(params("ItemId", "demo_audit"))));
		((EntryGrid) items.getControl("entryentity")).selectRows(0);
		((Button) items.getControl("btnok")).click();
		IFormView bizRules = FormFixture.dialog(view, "ide_opbizrulelist", new CloseCallBack(OperationEditPlugin.class.getName(), "operationService"),
				params("OpBizRules", "[{\"Key\":\"push\",\"RuleType\":\"AutoPushOpAction\",\"Parameter\":{\"targetBill\":\"demo_bill2\"}}]"));
		bizRules.getModel().setValue("Name", "下推", 0);
		((Button) bizRules.getControl("btnok")).click();

		((Button) FormFixture.current(view).getControl("btnok")).click();

		// The returned operation carries the key, the zh_CN name and the panel's status; the next
		// assert checks that the pick of each nested dialog also reached it.
		assertEquals("audit 审核 C", returned().get("Key") + " " + ((Map<?, ?>) returned().get("Name")).get("zh_CN") + " "
				+ ((Map<?, ?>) returned().get("Parameter")).get("Value"));
		Map<?, ?> bizRule = (Map<?, ?>) ((List<?>) returned().get("OpBizRules")).get(0);
		assertEquals("必录 demo_audit 下推 demo_bill2", ((Map<?, ?>) ((List<?>) returned().get("Validations")).get(0)).get("Description") + " "
				+ ((Map<?, ?>) returned().get("PermissionItem")).get("ItemId") + " " + bizRule.get("Name") + " "
				+ ((Map<?, ?>) bizRule.get("Parameter")).get("targetBill"));
	}

	/** The panel of an operation starts on the parameter that the editor hands it, so OK with nothing changed keeps it. */
	@Test
	public void anOperationsPanelStartsOnItsParameterSoOkKeepsIt() {
		// The same parameter map is handed to both the operation and its panel below.
		Map<String, Object> submit = params("_Type_", "StatusConvertParameter", "StatusFieldId", "billstatus", "Value", "B");
		Map<String, Object> bill = params("_Type_", "BillEntity", "Id", "demo_bill1", "Key", "demo_bill1", "Name", params("zh_CN", "bill"));
		IFormView view = FormFixture.dialog("ide_operationselect", "ide_operationedit", params("formId", "demo_bill1",
				"MetaContext", Collections.singletonList(Collections.singletonList(bill)), "op", params("_Type_", "Operation", "Id", "submit",
				"Key", "submit", "OperationType", "submit", "Name", "提交", "Parameter", submit)));
		// the save panel with the parameter that the editor hands it, opened behind the licence check that refuses it
		FormShowParameter panel = new FormShowParameter();
		panel.setFormId("ide_savepara");
		panel.setPageId(view.getService(IPageCache.class).get("TabParaSettings_PageId"));
		panel.setParentPageId(view.getPageId());
		// With the panel holding the operation's own parameter, an OK with nothing changed returns
		// billstatus and B unchanged.
		panel.setCustomParam("Parameter", submit);
		FormFixture.show(panel);

		((Button) FormFixture.current(view).getControl("btnok")).click();

		Map<?, ?> parameter = (Map<?, ?>) returned().get("Parameter");
		assertEquals("billstatus B", parameter.get("StatusFieldId") + " " + parameter.get("Value"));
	}

	@Test
	public void aDateFieldsDefaultIsSetToTodayInItsPanel() {
		IFormView view = FormFixture.dialog("ide_formdesigner", "ide_defaultvalueedit", params("context",
				Collections.singletonList(params("_Type_", "DateField")), "propertyName", "DefValueDesign"));
		// the editor showed today's panel, which the licence check refused: it is opened behind that check, and OK
		// is clicked with nothing picked in it
		FormShowParameter panel = new FormShowParameter();
		panel.setFormId("ide_gettodayedit");
		// The date panel lives under the funcpanel_PageId key rather than the operation editor's
		// key.
		panel.setPageId(view.getService(IPageCache.class).get("funcpanel_PageId"));
		panel.setParentPageId(view.getPageId());
		FormFixture.show(panel);

		((Button) view.getControl("btnok")).click();

		// returned once, though the editor and its base both listen to OK
		Map<?, ?> design = (Map<?, ?>) returned().get("value");
		// The default comes back as getToday with #CurrentDate#. A list of size 2, with the value
		// at index 1, shows a single return from this dialog.
		assertEquals("getToday #CurrentDate# 2", design.get("FuncType") + " " + design.get("FuncParameter") + " "
				+ ListOperationTest.returned.size());
	}

	@Test
	public void anOperationChosenFromTheListReturnsItsName() {
		Map<String, Object> bill = params("_Type_", "BillEntity", "Id", "demo_bill1", "Key", "demo_bill1", "Operations",
				Collections.singletonList(params("_Type_", "Operation", "Id", "audit", "Key", "audit", "Name", params("zh_CN", "审核"))));
		IFormView view = FormFixture.dialog("ide_formdesigner", "ide_operationselect", params("context",
				Collections.singletonList(Collections.singletonList(bill))));
		((EntryGrid) view.getControl("EntryEntity")).selectRows(0);
		((Button) view.getControl("btnok")).click();
		// This dialog returns a list rather than a map, and the value of its second element is the
		// operation's zh_CN name.
		assertEquals("审核", ((Map<?, ?>) ((List<?>) ListOperationTest.returned.get(1)).get(1)).get("value"));
	}

	@Test
	public void thePluginDialogReturnsThePluginsItShowedAndThoseRegistered() {
		IFormView view = FormFixture.dialog("ide_formdesigner", "ide_plugins", params("value",
				Collections.singletonList(params("ClassName", "kd.a.Shown", "Enabled", true, "RowKey", 0))));
		// the register dialog that 注册 opens, its class name entered
		IFormView register = FormFixture.dialog(view, "ide_registerplugin", new CloseCallBack(PluginsPlugin.class.getName(), "register"),
				Collections.emptyMap());
		// The class name typed here becomes the second plugin returned.
		register.getModel().setValue("classname", "kd.a.Registered");
		((Button) register.getControl("ok")).click();
		// the script picker that 注册 of a script opens, a script of the plug-in table picked
		DB.execute(DBRoute.meta, "MERGE INTO T_META_PLUGINSCRIPT (FID, FSCRIPTNUMBER, FCLASSNAME) KEY (FID) VALUES (?, ?, ?)",
				new Object[] { "kdtest_ks2", "kdtest_ks2", "ks2" });
		// The script picker is handed the plugins already shown, as JSON.
		IFormView scripts = FormFixture.dialog(view, "ide_register_ks_plugin", new CloseCallBack(PluginsPlugin.class.getName(), "registerjs"),
				params("value", "[{\"ClassName\":\"kd.a.Shown\"}]"));
		int row = 0;
		// The picker lists every row of the script table, so the row of ks2 is searched for; the
		// loop assumes it is listed.
		while (!"ks2".equals(scripts.getModel().getValue("classname", row))) {
			row++;
		}
		((EntryGrid) scripts.getControl("entryentity")).selectRows(row);
		((Button) scripts.getControl("btnok")).click();

		((Button) FormFixture.current(view).getControl("ok")).click();

		List<?> plugins = (List<?>) returned().get("value");
		// Three plugins come back in order: the one shown, the registered one (enabled), then the
		// script.
		assertEquals("3 kd.a.Shown kd.a.Registered true", plugins.size() + " " + ((Map<?, ?>) plugins.get(0)).get("ClassName") + " "
				+ ((Map<?, ?>) plugins.get(1)).get("ClassName") + " " + ((Map<?, ?>) plugins.get(1)).get("Enabled"));
		// The script's entry carries its class name, its table id as FPK, and a Type of 1.
		assertEquals("ks2 kdtest_ks2 1", ((Map<?, ?>) plugins.get(2)).get("ClassName") + " " + ((Map<?, ?>) plugins.get(2)).get("FPK") + " "
				+ ((Map<?, ?>) plugins.get(2)).get("Type"));
	}

	/** Two fields picked in the list field dialog move to the other side, and two moved back return to it. */
	@Test
	public void theListFieldDialogMovesTheFieldsPickedOnEitherSide() {
		List<Map<String, Object>> context = new ArrayList<>();
		context.add(params("_Type_", "BillEntity", "Id", "b", "Key", "kdtest_lf", "Name", params("zh_CN", "bill")));
		// Each field names the bill b as its parent, so it appears under the bill in the source
		// list.
		for (String field : new String[] { "f1", "f2", "f3" }) {
			context.add(params("_Type_", "TextField", "Id", field, "Key", field, "Name", params("zh_CN", field), "ParentId", "b"));
		}
		IFormView view = FormFixture.dialog("ide_formdesigner", "ide_listfield", params("value",
				Arrays.asList(params("Key", "t1", "Header", "t1"), params("Key", "t2", "Header", "t2")), "context", context));
		// the source lists the bill, its seq, f1, f2 and f3
		((EntryGrid) view.getControl("entry_source")).selectRows(new int[] { 2, 3 }, 2);
		((Button) view.getControl("btnadd")).click();
		// Rows 2 and 3 of the source are f1 and f2; adding moves them after t1 and t2 and leaves
		// the bill, its seq and f3.
		assertEquals("kdtest_lf fseq f3 | t1 t2 f1 f2", keys(view));

		((EntryGrid) view.getControl("entry_target")).selectRows(new int[] { 0, 1 }, 0);
		((Button) view.getControl("btnremove")).click();
		// Removing target rows 0 and 1 puts t1 and t2 at the end of the source.
		assertEquals("kdtest_lf fseq f3 t1 t2 | f1 f2", keys(view));
	}

	/** Blank rows of the target side go when fields are added, each of them and only they. */
	@Test
	public void theListFieldDialogDropsBlankTargetRowsOnAdding() {
		IFormView view = FormFixture.dialog("ide_formdesigner", "ide_listfield", params("value", Arrays.asList(params("Header", "b1"),
				params("Header", "b2"), params("Key", "t1", "Header", "t1")), "context", listFieldContext()));
		((EntryGrid) view.getControl("entry_source")).selectRows(new int[] { 2, 3 }, 2);
		((Button) view.getControl("btnadd")).click();
		// b1 and b2 carry no Key; both go on adding, while t1 stays ahead of the added f1 and f2.
		assertEquals("kdtest_lf fseq f3 | t1 f1 f2", keys(view));
	}

	/** A blank row moved to the source side goes when the next field is removed. */
	@Test
	public void theListFieldDialogDropsBlankSourceRowsOnRemoving() {
		IFormView view = FormFixture.dialog("ide_formdesigner", "ide_listfield", params("value", Arrays.asList(params("Header", "b1"),
				params("Key", "t1", "Header", "t1")), "context", listFieldContext()));
		((EntryGrid) view.getControl("entry_target")).selectRows(new int[] { 0 }, 0);
		((Button) view.getControl("btnremove")).click();
		((EntryGrid) view.getControl("entry_target")).selectRows(new int[] { 0 }, 0);
		((Button) view.getControl("btnremove")).click();
		// The first remove moves the blank b1 to the source; the second moves t1 and drops that
		// blank, leaving an empty target.
		assertEquals("kdtest_lf fseq f1 f2 f3 t1 |", keys(view));
	}

	/** A bill with the fields f1, f2 and f3, as the designer passes its items. */
	private static List<Map<String, Object>> listFieldContext() {
		// Builds the same items as the loop in the first list field test.
		List<Map<String, Object>> context = new ArrayList<>();
		context.add(params("_Type_", "BillEntity", "Id", "b", "Key", "kdtest_lf", "Name", params("zh_CN", "bill")));
		for (String field : new String[] { "f1", "f2", "f3" }) {
			context.add(params("_Type_", "TextField", "Id", field, "Key", field, "Name", params("zh_CN", field), "ParentId", "b"));
		}
		return context;
	}

	/** The keys of the dialog's source rows, then those of its target rows. */
	private static String keys(IFormView view) {
		StringBuilder keys = new StringBuilder();
		// Each source key is followed by a space and each target key is preceded by one, so an
		// empty target ends the string with the bar.
		for (int row = 0; row < view.getModel().getEntryRowCount("entry_source"); row++) {
			keys.append(view.getModel().getValue("txtkey", row)).append(' ');
		}
		keys.append('|');
		for (int row = 0; row < view.getModel().getEntryRowCount("entry_target"); row++) {
			keys.append(' ').append(view.getModel().getValue("txtkeytarget", row));
		}
		return keys.toString();
	}

	@Test
	public void theSplitTableDialogReturnsTheTablesItShowed() {
		IFormView view = FormFixture.dialog("ide_formdesigner", "ide_splittablelist", params("value",
				Collections.singletonList(params("Suffix", "A", "Description", "a")), "context", Collections.emptyList()));

		((Button) view.getControl("btnok")).click();

		// The dialog returns the tables it was given when OK is clicked with no change, here just
		// suffix A.
		assertEquals("[A]", ((List<?>) returned().get("value")).stream().map(table -> ((Map<?, ?>) table).get("Suffix"))
				.collect(Collectors.toList()).toString());
	}

	@Test
	public void theScriptPluginDialogSavesTheDescriptionAndReturnsThePlugin() {
		DB.execute(DBRoute.meta, "MERGE INTO T_META_PLUGINSCRIPT (FID, FCLASSNAME, FDESCRIPTION) KEY (FID) VALUES (?, ?, ?)",
				new Object[] { "kdtest_ks1", "ks1", "old" });
		// FPK ties the plugin to the script row seeded above, so the dialog can write the new
		// description to it.
		Map<String, Object> plugin = params("ClassName", "ks1", "Enabled", true, "Description", "old", "FPK", "kdtest_ks1");
		IFormView view = FormFixture.dialog("ide_plugins", "ide_edit_ks_plugin", params("plugin", plugin, "rowKey", 3));
		assertEquals("ks1", view.getModel().getValue("scriptname"));
		view.getModel().setValue("description", "new");

		((Button) view.getControl("ok")).click();

		// The new description and the row key both come back, and the query shows the dialog also
		// wrote the description to the table.
		assertEquals("new 3", returned().get("Description") + " " + returned().get("rowKey"));
		assertEquals("new", DB.query(DBRoute.meta, "SELECT fdescription FROM T_META_PLUGINSCRIPT WHERE fid = ?",
				new Object[] { "kdtest_ks1" },
				rs -> rs.next() ? rs.getString(1) : null));
	}

	@Test
	public void theStatusIconDialogReturnsTheIconsKeptAndPicked() {
		IFormView view = FormFixture.dialog("ide_formdesigner", "ide_statusiconedit",
				params("value", "{\"wait\":\"kdfont-w\"}", "propertyName", "statusIcon"));
		// the vector picker opened for "process" returns the icon picked in its list
		IFormView picker = FormFixture.dialog(view, "ide_vectorList", new CloseCallBack(StatusIconEditPlugin.class.getName(), "process"),
				params("propertyName", "process"));
		// The pick is posted as client data of the vector list, as a click in the list would send
		// it.
		picker.getService(IFormController.class).postData(Collections.singletonList(params("vectorlist", params("fontClass", "kdfont-p"))));
		((Button) picker.getControl("btnok")).click();

		((Button) FormFixture.current(view).getControl("btnok")).click();

		Map<?, ?> icons = SerializationUtils.fromJsonString((String) returned().get("value"), Map.class);
		// wait keeps its icon and process gets the one picked; error has no icon, hence the
		// trailing space.
		assertEquals("kdfont-w kdfont-p ", icons.get("wait") + " " + icons.get("process") + " " + icons.get("error"));
	}
}
