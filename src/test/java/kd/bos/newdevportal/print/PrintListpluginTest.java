package kd.bos.newdevportal.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Search;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.mvc.form.IFormController;

/**
 * The list of an app's print templates shows the forms of the print model, and its search narrows them; its extension
 * of a template makes an extension of it, once.
 */
public class PrintListpluginTest {

	/** The app "plp_app" in the cloud "plp_c", as the portal's app and cloud queries find them. */
	public static void apps() {
		DB.execute(DBRoute.meta, "MERGE INTO T_META_BIZAPP (FID, FNUMBER, FBIZCLOUDID, FMODELTYPE, FDATA) KEY (FID) VALUES (?, ?, ?, ?, ?)",
				new Object[] { "plp_app", "plp_app", "plp_c", "AppModel",
						"<AppMetadata><Id>plp_app</Id><Number>plp_app</Number><ModelType>AppModel</ModelType>"
								+ "<Name><zh_CN>Plp App</zh_CN></Name></AppMetadata>" });
		DB.execute(DBRoute.meta, "MERGE INTO T_META_BIZAPP_L (FPKID, FID, FLOCALEID, FNAME) KEY (FPKID) VALUES (?, ?, ?, ?)",
				new Object[] { "plp_app_l", "plp_app", "zh_CN", "Plp App" });
		DB.execute(DBRoute.meta, "MERGE INTO T_META_BIZCLOUD (FID, FNUMBER) KEY (FID) VALUES (?, ?)", new Object[] { "plp_c", "plp_c" });
		DB.execute(DBRoute.meta, "MERGE INTO T_META_BIZCLOUD_L (FPKID, FID, FLOCALEID, FNAME) KEY (FPKID) VALUES (?, ?, ?, ?)",
				new Object[] { "plp_c_l", "plp_c", "zh_CN", "Cloud" });
	}

	/** A page of the forms of the apps, as the print and parameter lists show them. */
	public static IFormView openList(String formId) {
		apps();
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(formId);
		IFormView view = FormFixture.show(parameter);
		view.getService(IFormController.class).registerListener();
		return view;
	}

	/** A form of the model type in the app "plp_app", with its name and function group. */
	public static void form(String id, String modelType) {
		DB.execute(DBRoute.meta, "MERGE INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID) KEY (FID) VALUES (?, ?, ?, ?)",
				new Object[] { id, id, modelType, "plp_app" });
		DB.execute(DBRoute.meta, "MERGE INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) KEY (FPKID) VALUES (?, ?, ?, ?)",
				new Object[] { id + "_l", id, "zh_CN", id + " name" });
		DB.execute(DBRoute.meta, "MERGE INTO T_META_BIZUNITRELFORM (FID, FBIZAPPID, FBIZUNITID, FFORMID) KEY (FID) VALUES (?, ?, ?, ?)",
				new Object[] { id + "_r", "plp_app", "u1", id });
	}

	@Test
	public void thePrintTemplatesAreListedAndSearched() {
		form("plp_print", "PrintModel");
		form("plp_other", "PrintModel");
		form("plp_bill", "BillFormModel");
		IFormView view = openList("bos_devpn_printlist");
		((Search) view.getControl("search")).search(Collections.singletonList("plp_"));
		assertEquals(2, view.getModel().getEntryRowCount("entryentity"));
		assertEquals("plp_other", view.getModel().getValue("number", 0));

		String rows = FormFixture.invoke(view, "search", "search", Collections.singletonList("plp_print"));
		assertTrue(rows, rows.contains("\"plp_print\",\"plp_print name\""));
		rows = FormFixture.invoke(view, "search", "search", Collections.singletonList("demo_bill1_print"));
		assertTrue(rows, rows.contains("\"demo_bill1_print\",\"示例源单打印\",[\"demo\""));
	}

	/** A print template extended from the list is an extension of it, with its items, in the extension app's group, and only once. */
	@Test
	public void aPrintTemplateIsExtendedOnce() {
		IFormView list = openList("bos_devpn_printlist");
		FormFixture.invoke(list, "search", "search", Collections.singletonList("demo_bill1_print"));
		Map<String, Object> params = new HashMap<>();
		// the dialog as the list's 扩展 opens it for the sample source bill's template (behind the licence check)
		params.put("extBizAppId", "plp_app");
		params.put("oriBizunitId", "u1");
		params.put("oriFormId", "demo_bill1_print");
		params.put("modelType", "PrintModel");
		params.put("entityid", "");
		IFormView extend = FormFixture.dialog(list, "bos_devp_extappextpage", null, params);
		FormFixture.enter(extend, "btnok", "click", "number", "plp_print_ext", "name", "源单套打扩展");
		String id = DB.query(DBRoute.meta, "SELECT CONCAT_WS(' ', f.FID, f.FMODELTYPE, f.FENTITYID, f.FPARENTID, f.FMASTERID, f.FTYPE, r.FBIZAPPID,"
				+ " r.FBIZUNITID) FROM T_META_FORMDESIGN f INNER JOIN T_META_BIZUNITRELFORM r ON r.FFORMID = f.FID WHERE f.FNUMBER = ?",
				new Object[] { "plp_print_ext" }, rs -> rs.next() ? rs.getString(1) : null);
		assertTrue(id, id.endsWith(" PrintModel demo_bill1 demo_bill1_print demo_bill1_print 2 plp_app u1"));
		// the designer opens it with the template's text
		String design = SerializationUtils.toJsonString(MetadataDao.loadDesignerMetadata(id.split(" ")[0], "zh_CN").get("formmeta"));
		assertTrue(design, design.contains("\"Key\":\"billnotext\""));
		// and a second 扩展 of the template from the list is refused
		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", "bariteextend");
		String again = FormFixture.post(list, Collections.singletonMap("entryentity", Collections.singletonMap("selRows", Collections.singletonList(0))),
				"toolbarap", "itemClick", item);
		assertTrue(again, again.contains("该页面只允许扩展1次"));
	}
}
