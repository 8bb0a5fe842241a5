/*
 * Tests the product-model black-list forms: the app, menu and list-field pickers, the app and menu
 * lists, and the settings tree. setUp seeds cloud PMC1 with apps PMA1 and PMA2 and puts PMA3 under
 * PMC2, which has no row, all with zh_CN names; tearDown deletes these rows. Before each test the
 * user and session are set and the recorded returns are cleared, so the indexes a test reads count
 * only its own returns. params builds the maps that this class and the other test classes pass as
 * form and control parameters.
 */
package kd.bos.designer.productmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.designer.productmodel.model.FieldBlackListInfo;
import kd.bos.designer.productmodel.model.FunctionBlackListInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.CloseCallBackWraper;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.form.operate.listop.ListOperationTest;
import kd.bos.mservice.form.FormServiceImpl;
import kd.bos.mvc.form.IFormController;

/**
 * The product-model black-list screens opened from their shipped forms, as the form service opens them, on the apps
 * and clouds of the app metadata.
 */
public class BlackListPluginsTest {

	@BeforeClass
	public static void setUp() {
		// earlier tests may have put entity types of their own under the platform's numbers
		for (String number : new String[] { "bos_devportal_bizapp", "bos_devportal_bizcloud", "bos_formmeta" }) {
			EntityMetadataCache.removeDataEntityTypeLocalCache(number);
		}
		// MERGE keyed on FID lets setUp run again over rows left from an earlier run.
		DB.execute(DBRoute.meta, "MERGE INTO T_META_BIZCLOUD (FID, FNUMBER, FSEQ) KEY (FID) VALUES (?, ?, ?)",
				new Object[] { "PMC1", "pmc1", 1 });
		DB.execute(DBRoute.meta, "MERGE INTO T_META_BIZCLOUD_L (FPKID, FID, FLOCALEID, FNAME) KEY (FPKID) VALUES (?, ?, ?, ?)",
				new Object[] { "PMC1_zh_CN", "PMC1", "zh_CN", "Cloud One" });
		// Only PMA1 carries app metadata XML in FDATA, with its id, number, model type and name.
		// Because PMA3 sits under PMC2, cloud PMC1 lists two apps.
		DB.execute(DBRoute.meta, "MERGE INTO T_META_BIZAPP (FID, FNUMBER, FBIZCLOUDID, FMODELTYPE, FDATA) KEY (FID) VALUES"
				+ " (?, ?, ?, ?, ?), (?, ?, ?, ?, NULL), (?, ?, ?, ?, NULL)", new Object[] { "PMA1", "pma1", "PMC1", "AppModel",
				"<AppMetadata><Id>PMA1</Id><Number>pma1</Number><ModelType>AppModel</ModelType>"
						+ "<Name><zh_CN>App One</zh_CN></Name></AppMetadata>",
				"PMA2", "pma2", "PMC1", "AppModel", "PMA3", "pma3", "PMC2", "AppModel" });
		// These localized names are what the lists and pickers show, for example "App Two" for
		// PMA2.
		DB.execute(DBRoute.meta, "MERGE INTO T_META_BIZAPP_L (FPKID, FID, FLOCALEID, FNAME) KEY (FPKID) VALUES (?, ?, ?, ?), (?, ?, ?, ?),"
				+ " (?, ?, ?, ?)",
				new Object[] { "PMA1_zh_CN", "PMA1", "zh_CN", "App One", "PMA2_zh_CN", "PMA2", "zh_CN", "App Two", "PMA3_zh_CN", "PMA3",
				"zh_CN", "App Three" });
	}

	@AfterClass
	public static void tearDown() {
		// Removes the seeded apps and cloud with their names.
		DB.execute(DBRoute.meta, "DELETE FROM T_META_BIZAPP WHERE FID IN (?, ?, ?)", new Object[] { "PMA1", "PMA2", "PMA3" });
		DB.execute(DBRoute.meta, "DELETE FROM T_META_BIZAPP_L WHERE FID IN (?, ?, ?)", new Object[] { "PMA1", "PMA2", "PMA3" });
		DB.execute(DBRoute.meta, "DELETE FROM T_META_BIZCLOUD WHERE FID = ?", new Object[] { "PMC1" });
		DB.execute(DBRoute.meta, "DELETE FROM T_META_BIZCLOUD_L WHERE FID = ?", new Object[] { "PMC1" });
	}

	@Before
	public void enter() {
		// Each test runs as user 1 in session pm.
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("pm");
		ListOperationTest.returned.clear();
	}

	/**
	 * Takes keys and values in turn; for example params("appid", "PMA2") gives {appid=PMA2}, and
	 * no arguments give an empty map. Keys must be strings, a repeated key keeps its later value,
	 * and an odd count throws ArrayIndexOutOfBoundsException on the last key.
	 */
	public static Map<String, Object> params(Object... pairs) {
		Map<String, Object> params = new java.util.HashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.put((String) pairs[i], pairs[i + 1]);
		}
		return params;
	}

	/**
	 * Opens a form with the given custom parameters and registers its controller as listener
	 * before returning the view.
	 */
	private static IFormView show(String formId, Map<String, Object> params) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(formId);
		parameter.getCustomParams().putAll(params);
		IFormView view = FormFixture.show(parameter);
		view.getService(IFormController.class).registerListener();
		return view;
	}

	@Test
	public void theAppEditDialogReturnsTheChosenApp() {
		// Opened for PMA2, the dialog returns that app's id and localized name on OK.
		IFormView view = FormFixture.dialog("bos_app_black_list", "bos_app_black_edit", params("appid", "PMA2"));

		((Button) view.getControl("btnok")).click();

		assertEquals("{appname=App Two, appid=PMA2}", String.valueOf(ListOperationTest.returned.get(1)));
	}

	/** The menus of the portal's shipped app, the one on the chosen row's menus shown selected. */
	@Test
	public void theMenuPickerReturnsTheChosenMenusOfTheApp() {
		// The value parameter carries the already chosen menus as JSON, here one menu of the same
		// app as appid.
		String chosen = SerializationUtils.toJsonString(Arrays.asList(new FunctionBlackListInfo("83bfebc8000017ac", "",
				"devportal_home", "开发者门户", "devportal_home", "bos_devpn_home", "", "bos_devpn_home")));
		IFormView view = FormFixture.dialog("bos_app_black_list", "bos_function_select_edit",
				params("appid", "83bfebc8000017ac", "value", chosen));
		// One menu row is listed, with app and form names both shown as "开发者门户" (developer
		// portal).
		assertEquals(1, view.getModel().getEntryRowCount("entryentity"));
		assertEquals("开发者门户 开发者门户", view.getModel().getValue("appname", 0) + " " + view.getModel().getValue("formname", 0));

		((Button) view.getControl("btnok")).click();

		// The picker returns the menus as a JSON string under "Menues", which is decoded back into
		// FunctionBlackListInfo.
		@SuppressWarnings("unchecked")
		String menus = (String) ((Map<String, Object>) ListOperationTest.returned.get(1)).get("Menues");
		FunctionBlackListInfo menu = (FunctionBlackListInfo) SerializationUtils
				.fromJsonStringToList(menus, FunctionBlackListInfo.class).get(0);
		assertEquals("83bfebc8000017ac devportal_home 开发者门户 bos_devpn_home", menu.getAppId() + " " + menu.getMenuId() + " " + menu.getMenuName()
				+ " " + menu.getFormNumber());
	}

	@Test
	public void theAppListShowsTheAppsOfTheCloudAndSavesADisabledOne() {
		// productmodel "1" is the model type the saved row is looked up by below.
		IFormView view = show("bos_app_black_list", params("productmodel", "1", "cloudid", "PMC1"));
		IDataModel model = view.getModel();
		// Only PMA1 and PMA2 belong to PMC1.
		assertEquals(2, model.getEntryRowCount("entryentity"));

		((Search) view.getControl("searchblacklist")).search(Arrays.asList("Two"));
		// Searching for "Two" leaves only App Two's row.
		assertEquals(1, model.getEntryRowCount("entryentity"));
		assertEquals("PMA2", model.getValue("appid", 0));

		((EntryGrid) view.getControl("entryentity")).selectRows(0);
		// the user ticks the row's disable box
		new FormServiceImpl().batchInvokeAction(view.getPageId(), "[{\"key\":\"\",\"methodName\":\"updateValue\",\"args\":[],"
				+ "\"postData\":[{\"entryentity\":{\"selRows\":[0],\"focus\":0}},[{\"k\":\"disable\",\"v\":true,\"r\":0}]]}]");

		// No save click precedes this query: ticking disable through the client's updateValue
		// action already stores PMA2 as disabled.
		assertEquals("PMA2", DB.query(DBRoute.meta, "SELECT FAPPID FROM T_BAS_AppBlackList WHERE FMODELTYPE = ? AND FDISABLE = ?",
				new Object[] { "1", "1" },
				rs -> rs.next() ? rs.getString(1) : null));
	}

	/** Exporting the chosen app of the settings' app list gives the file of its disabled forms. */
	@Test
	public void theAppListExportsTheDisabledFormsOfTheChosenApp() {
		FormShowParameter panel = new FormShowParameter();
		panel.setFormId("bos_app_black_list");
		// The app list gets a settings form as its parent page and is shown for cloud devcloud.
		panel.setParentPageId(show("bos_productmodel_setting", params()).getPageId());
		panel.getCustomParams().putAll(params("productmodel", "1", "cloudid", "devcloud"));
		IFormView apps = FormFixture.show(panel);
		// A disabled form row of app botp is inserted for the export and deleted in finally,
		// whether or not the export succeeds.
		DB.execute(DBRoute.meta, "INSERT INTO T_BAS_FormBlackList (FID, FAPPID, FFORMID, FFORMNUM, FDISABLE, FMODELTYPE) VALUES"
				+ " (?, ?, ?, ?, ?, ?)", new Object[] { 95301, "botp", "botp_srcbill", "botp_srcbill", "1", "1" });
		try {
			// The post sends the selection of row 0 with the export click and returns the response
			// text. A download action in that text means a file was produced.
			String exported = FormFixture.post(apps, params("entryentity", params("selRows", Arrays.asList(0), "focus", 0)),
					"tbar_main", "itemClick", params("itemKey", "exportapp", "operationKey", "exportapp"));
			assertTrue(exported, exported.contains("\"a\":\"download\""));
		} finally {
			DB.execute(DBRoute.meta, "DELETE FROM T_BAS_FormBlackList WHERE FID = ?", new Object[] { 95301 });
		}
	}

	/**
	 * A menu row added from the list's edit dialog, then changed in it as the list's modify opens it with the row, whose
	 * menu and form numbers it keeps.
	 */
	@Test
	public void theMenuListAddsAndChangesARowFromItsEditDialog() {
		IFormView list = show("bos_function_black_list", params());
		// After the new click, the edit dialog is opened with FunctionBlackListPlugin's close
		// callback keyed "new", so its OK adds a row to the list.
		FormFixture.invoke(list, "tbar_main", "itemClick", params("itemKey", "new", "operationKey", "new"));
		IFormView edit = FormFixture.dialog(list, "bos_function_black_edit", new CloseCallBack(FunctionBlackListPlugin.class.getName(), "new"), params());
		// enter sets the edit form's fields by updateValue, as field and value pairs.
		FormFixture.enter(edit, "", "updateValue", "appid", "PMA1", "appname", "App One", "menuid", "M7", "menuname", "Menu M7",
				"menunumber", "m7", "formid", "bos_devpn_home", "formname", "开发者门户", "formnumber", "bos_devpn_home");
		FormFixture.invoke(edit, "btnok", "click");
		IDataModel model = FormFixture.current(list).getModel();
		assertEquals("M7 m7 bos_devpn_home", model.getValue("menuid", 0) + " " + model.getValue("menunumber", 0) + " " + model.getValue("formnumber", 0));

		// Row 0 is selected and modify clicked; the dialog is then opened with the row's values
		// and the callback keyed "modify".
		FormFixture.post(list, params("entryentity", params("selRows", Arrays.asList(0), "focus", 0)), "tbar_main", "itemClick",
				params("itemKey", "modify", "operationKey", "modify"));
		edit = FormFixture.dialog(list, "bos_function_black_edit", new CloseCallBack(FunctionBlackListPlugin.class.getName(), "modify"),
				params("appid", "PMA1", "appname", "App One", "menuid", "M7", "menuname", "Menu M7", "formid", "bos_devpn_home", "formname", "开发者门户"));
		assertEquals("Menu M7", edit.getModel().getValue("menuname"));
		FormFixture.enter(edit, "", "updateValue", "menuname", "Menu Seven");
		FormFixture.invoke(edit, "btnok", "click");
		model = FormFixture.current(list).getModel();
		// The row count stays 1, so modify replaced the row instead of adding one.
		assertEquals("1 M7 Menu Seven m7 bos_devpn_home", model.getEntryRowCount("entryentity") + " " + model.getValue("menuid", 0) + " "
				+ model.getValue("menuname", 0) + " " + model.getValue("menunumber", 0) + " " + model.getValue("formnumber", 0));
	}

	@Test
	public void theMenuListKeepsTheMenusReturnedByItsEditDialog() {
		IFormView view = show("bos_function_black_list", params());
		IFormController controller = view.getService(IFormController.class);
		for (String menu : new String[] { "M1", "M2" }) {
			// The list's close callback is fed directly with a returned map, as if the "new"
			// dialog had closed, once for M1 and once for M2.
			controller.formClosedCallBack(new CloseCallBackWraper("child", new CloseCallBack(
					FunctionBlackListPlugin.class.getName(), "new"), params("appid", "PMA1", "menuid", menu, "menuname",
							"Menu " + menu), false));
		}
		IDataModel model = view.getModel();
		assertEquals(2, model.getEntryRowCount("entryentity"));
		// Row 1's app is read as a reference holding PMA1's name, although only appid was
		// returned.
		assertEquals("App One", ((DynamicObject) model.getValue("app", 1)).getString("name"));

		((Search) view.getControl("searchblacklist")).search(Arrays.asList("M2"));
		// Searching for "M2" leaves that menu's row alone.
		assertEquals(1, model.getEntryRowCount("entryentity"));
		((EntryGrid) view.getControl("entryentity")).selectRows(0);
		// With M2's row selected under the search, a "modify" return replaces M2 with M3.
		controller.formClosedCallBack(new CloseCallBackWraper("child", new CloseCallBack(
				FunctionBlackListPlugin.class.getName(), "modify"), params("appid", "PMA1", "menuid", "M3", "menuname",
						"Menu M3"), false));
		((Search) view.getControl("searchblacklist")).search(Arrays.asList(""));
		// An empty search shows all rows again: M1 is kept and M2 is now M3.
		assertEquals("M1 M3", model.getValue("menuid", 0) + " " + model.getValue("menuid", 1));
	}

	@Test
	public void theListFieldPickerReturnsTheCheckedColumnsOfTheFormsList() {
		// The already picked name column comes in as JSON in value.
		String chosen = SerializationUtils.toJsonString(Arrays.asList(new FieldBlackListInfo("name", "name", "名称", "")));
		IFormView view = FormFixture.dialog("bos_app_black_list", "bos_listfield_select_edit",
				params("formNumber", "bos_devportal_bizapp", "value", chosen));
		// Row 0 holds the name column, with ListGridView as its parent.
		assertEquals("ListGridView.name", view.getModel().getValue("fparentid", 0));
		// the client checks one more node, then tells of it with all it shows checked
		TreeView tree = view.getControl("FieldTree");
		tree.getTreeState().check(Arrays.asList(params("id", "name", "parentid", "ListGridView", "text", "名称"),
				params("id", "number", "parentid", "ListGridView", "text", "编码")));
		// Both nodes are in the checked state and number is then checked, so number fills row 1.
		tree.treeNodeCheck("ListGridView", "number", true);
		assertEquals("number", view.getModel().getValue("fkey", 1));

		((Button) view.getControl("btnok")).click();

		@SuppressWarnings("unchecked")
		List<FieldBlackListInfo> picked = (List<FieldBlackListInfo>) ((Map<String, Object>) ListOperationTest.returned
				.get(1)).get("Fields");
		// The picker returns a list of FieldBlackListInfo under "Fields", each with the list's
		// form number as its form id: name and number.
		assertEquals("bos_devportal_bizapp", picked.get(0).getFormId());
		assertEquals(2, picked.size());
	}

	@Test
	public void theSettingsTreeShowsTheAppsOfAClickedCloudAndSavesThem() {
		IFormView view = show("bos_productmodel_setting", params());
		// Model type 3 is set before the click; the saved rows below are filtered by "3".
		view.getModel().setValue("productmodel", "3");

		((TreeView) view.getControl("treeviewap")).treeNodeClick("0", "PMC1");
		// the licence stand-in refuses the panel's form: it is opened here as a licensed client opens it
		FormShowParameter panel = new FormShowParameter();
		panel.setFormId("bos_app_black_list");
		// The panel reuses the page id the settings form cached for its tab, with settings as
		// parent. This lets the settings' save write the panel's rows, which the query below
		// checks.
		panel.setPageId(view.getPageCache().get("TabProductModelSettings_PageId"));
		panel.setParentPageId(view.getPageId());
		panel.getCustomParams().putAll(params("productmodel", "3", "cloudid", "PMC1"));
		IFormView apps = FormFixture.show(panel);
		assertEquals(2, apps.getModel().getEntryRowCount("entryentity"));
		// Row 0 is PMA1, now disabled; PMA2 stays enabled.
		apps.getModel().setValue("disable", true, 0);
		((Toolbar) view.getControl("tbar_main")).itemClick(params("itemKey", "btnsave"));

		// Each row prints as the app id and its disable flag, in app id order.
		assertEquals("PMA1 1 PMA2 0 ", DB.query(DBRoute.meta, "SELECT FAPPID, FDISABLE FROM T_BAS_AppBlackList"
				+ " WHERE FMODELTYPE = ? ORDER BY FAPPID", new Object[] { "3" }, rs -> {
					StringBuilder rows = new StringBuilder();
					while (rs.next()) {
						rows.append(rs.getString(1)).append(' ').append(rs.getString(2)).append(' ');
					}
					return rows.toString();
				}));
	}
}
