package kd.bos.newdevportal.print;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.designer.productmodel.BlackListPluginsTest;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.mvc.form.IFormController;

/**
 * The list of an app's print templates shows the forms of the print model, and its search narrows them.
 */
public class PrintListpluginTest {

	/** The app "health" in the cloud "plp_c", as the portal's app and cloud queries find them. */
	public static void apps() {
		DB.execute(DBRoute.meta, "CREATE TABLE IF NOT EXISTS t_plp_app (fid VARCHAR PRIMARY KEY, fnumber VARCHAR, fname VARCHAR,"
				+ " fbizcloud VARCHAR, fmasterid VARCHAR)");
		DB.execute(DBRoute.meta, "MERGE INTO t_plp_app (fid, fnumber, fname, fbizcloud) KEY (fid) VALUES ('health', 'health', 'Health', 'plp_c')");
		DB.execute(DBRoute.meta, "CREATE TABLE IF NOT EXISTS t_pl_cloud (fid VARCHAR PRIMARY KEY, fnumber VARCHAR, fname VARCHAR, fisv VARCHAR)");
		DB.execute(DBRoute.meta, "MERGE INTO t_pl_cloud (fid, fnumber, fname) KEY (fid) VALUES ('plp_c', 'plp_c', 'Cloud')");
		BlackListPluginsTest.baseType("bos_devportal_bizapp", "t_plp_app", "number", "name", "bizcloud", "masterid");
		BlackListPluginsTest.baseType("bos_devportal_bizcloud", "t_pl_cloud", "number", "name", "isv");
	}

	/** A page of the forms of the apps, as the print and parameter lists show them. */
	public static IFormView openList(String formId, Class<?> plugin) {
		apps();
		FormFixture.form(formId, new String[] { "entryentity.number", "entryentity.name", "entryentity.sourcepage",
				"entryentity.bizapp", "entryentity.function", "entryentity.bizCloud", "entryentity.modifier",
				"entryentity.modifyDate", "entryentity.like" }, () -> {
					EntryGrid grid = FormFixture.keyed(new EntryGrid(), "entryentity");
					grid.setEntryKey("entryentity");
					return new Control[] { grid, FormFixture.keyed(new TreeView(), "treeviewap"),
							FormFixture.keyed(new Search(), "search") };
				}, plugin.getName());
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(formId);
		IFormView view = FormFixture.show(parameter);
		view.getService(IFormController.class).registerListener();
		return view;
	}

	/** A form of the model type in the app "health", with its name and function group. */
	public static void form(String id, String modelType) {
		DB.execute(DBRoute.meta, "MERGE INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID) KEY (FID) VALUES (?, ?, ?, 'health')",
				new Object[] { id, id, modelType });
		DB.execute(DBRoute.meta, "MERGE INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) KEY (FPKID) VALUES (?, ?, 'zh_CN', ?)",
				new Object[] { id + "_l", id, id + " name" });
		DB.execute(DBRoute.meta, "MERGE INTO T_META_BIZUNITRELFORM (FID, FBIZAPPID, FBIZUNITID, FFORMID) KEY (FID) VALUES (?, 'health', 'u1', ?)",
				new Object[] { id + "_r", id });
	}

	@Test
	public void thePrintTemplatesAreListedAndSearched() {
		form("plp_print", "PrintModel");
		form("plp_other", "PrintModel");
		form("plp_bill", "BillFormModel");
		IFormView view = openList("plp_list", PrintListplugin.class);
		((Search) view.getControl("search")).search(Collections.singletonList("plp_"));
		assertEquals(2, view.getModel().getEntryRowCount("entryentity"));
		assertEquals("plp_other", view.getModel().getValue("number", 0));

		((Search) view.getControl("search")).search(Collections.singletonList("plp_print"));
		assertEquals(1, view.getModel().getEntryRowCount("entryentity"));
		assertEquals("plp_print name", view.getModel().getValue("name", 0));
	}
}
