package kd.bos.form.plugin.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.web.api.OpenApiTest;

/**
 * The shipped API services: a row of their list shows its app in the tree and exports as a PDF, and its 新增 opens the
 * guide; a service's page saves the users it is authorised to; the API documents show a service of the tree with its
 * address and export the help of a business object's services; the generator makes the standard services of the
 * business objects chosen, which the open API answers.
 */
public class APIServiceListPluginTest {

	private static Map<String, Object> item(String key) {
		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", key);
		return item;
	}

	@Test
	public void aServiceRowShowsItsAppAndExportsAsPdf() {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("open_apiservice_new");
		IFormView list = FormFixture.show(parameter);

		String clicked = FormFixture.invoke(list, "billlistap", "listRowClick", 0, 302);
		String exported = FormFixture.invoke(list, "toolbarap", "itemClick", item("exportpdf"));

		assertTrue(clicked, clicked.contains("\"methodname\":\"focusNode\",\"args\":[\"app_botp\"]"));
		assertTrue(FormFixture.invoke(list, "billlistap", "listRowClick", 0, 801).contains("\"focusNode\",\"args\":[\"app_demo\"]"));
		assertTrue(exported, exported.contains("\"a\":\"openUrl\"") && exported.contains("tempfile/download.do"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theListsNewOpensTheGuide() {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("open_apiservice_new");
		IFormView list = FormFixture.show(parameter);
		// the item of the list's toolbar that the client shows, clicked as the client sends it
		Map<String, Object> item = null;
		for (Map<String, Object> shown : (List<Map<String, Object>>) FormMetadataCache.getListToolBar("open_apiservice_new").get("items")) {
			if ("tblnew".equals(shown.get("id"))) {
				item = item("tblnew");
				item.put("operationKey", shown.get("opk"));
			}
		}

		// the guide opens under the licence, which this machine does not hold; a fault comes back as itself
		System.setProperty("exception_showstacktrace", "true");
		String actions;
		try {
			actions = FormFixture.invoke(list, "toolbarap", "itemClick", item);
		} finally {
			System.clearProperty("exception_showstacktrace");
		}

		assertTrue(actions, actions.contains("没有可用的许可"));
	}

	@Test
	public void theDocumentsShowAServiceAndExportTheHelp() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("open_apiprdpage");
		String shown = FormFixture.invoke(FormFixture.show(parameter), "treeview", "treeNodeClick", "83bfebc8000017ac", "301");
		parameter = new FormShowParameter();
		parameter.setFormId("open_apihelperdoc");
		IFormView help = FormFixture.show(parameter);
		FormFixture.enter(help, "", "updateValue", "bizobject", "demo_bill1");
		String exported = FormFixture.invoke(help, "floatmenuap", "itemClick", item("currentbiz"));

		assertTrue(shown, shown.contains("{\"k\":\"apiname\",\"text\":\"表单多语言词条\"}") && shown.contains("/kapi/app/devportal/multilangmetadataload\"}"));
		assertTrue(exported, exported.contains("APIhelpDoc.txt"));
	}

	@Test
	public void aServicePageSavesTheUsersItIsAuthorisedTo() {
		BaseShowParameter parameter = new BaseShowParameter();
		parameter.setFormId("open_apiservice_new");
		parameter.setPkId(801L);
		parameter.setStatus(OperationStatus.EDIT);
		IFormView service = FormFixture.show(parameter);
		service.getModel().setValue("api_users", new Object[] { 100L });
		SessionManager.getCurrent().commitCache();
		Map<String, Object> save = item("bar_save");
		save.put("operationKey", "save");
		FormFixture.invoke(service, "tbmain", "itemClick", save);

		assertEquals(Long.valueOf(100L), DB.query(DBRoute.basedata, "SELECT u.fbasedataid FROM T_OPEN_APIAUTHORIZE a"
				+ " JOIN T_OPEN_APIAUTHORIZE_USERS u ON u.fid = a.fid WHERE a.fapinumber = ?", new Object[] { "demo_bill1_load" },
				rs -> rs.next() ? rs.getLong(1) : null));
	}

	@Test
	public void theGeneratorMakesTheStandardServicesOfAChosenBusinessObject() throws Exception {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("open_aiservice_generate");
		IFormView generator = FormFixture.show(parameter);
		generator.getModel().setValue("bizobjs", new Object[] { "demo_bill2" });
		SessionManager.getCurrent().commitCache();
		String actions = FormFixture.invoke(generator, "generate", "click");

		assertTrue(actions, actions.contains("生成成功"));
		assertEquals(Long.valueOf(5L), DB.query(DBRoute.basedata, "SELECT COUNT(*) FROM T_OPEN_APISERVICE WHERE fbizobjectid = ?",
				new Object[] { "demo_bill2" }, rs -> rs.next() ? rs.getLong(1) : null));
		// and the open API answers them
		OpenApiTest.start();
		try {
			JSONObject query = OpenApiTest.call("openapi/demo_bill2/query.do?select=billno", null);
			assertTrue(query.toString(), query.getBooleanValue("success"));
		} finally {
			OpenApiTest.stop();
		}
		// the page test of a form service adds one of the bill's operations anew
		DB.execute(DBRoute.basedata, "DELETE FROM T_OPEN_APISERVICE WHERE fbizobjectid = ?", new Object[] { "demo_bill2" });
	}
}
