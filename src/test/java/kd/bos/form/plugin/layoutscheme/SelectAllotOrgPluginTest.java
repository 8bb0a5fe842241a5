package kd.bos.form.plugin.layoutscheme;

import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.list.ListShowParameter;

/**
 * The dialog that assigns a layout scheme to orgs needs the scheme and refuses an org chosen twice; the schemes' list
 * opens it by 分配 for an enabled scheme (启用, 禁用) and lists the scheme's own assignments by 分配查询.
 */
public class SelectAllotOrgPluginTest {

	private static IFormView open(Object scheme) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_selallocationty");
		parameter.setCustomParam("schemeName", scheme);
		return FormFixture.show(parameter);
	}

	@Test
	public void theSchemeIsNeededAndAnOrgIsChosenOnce() {
		String actions = FormFixture.invoke(open(null), "btnok", "click");
		assertTrue(actions, actions.contains("请选择需要分配的界面方案"));

		IFormView view = open(1L);
		DB.execute(DBRoute.basedata, "MERGE INTO t_org_org (fid, fnumber, fname) KEY (fid) VALUES (?, ?, ?)",
				new Object[] { 3141, "SAO-7", "Org Seven" });
		view.getModel().batchCreateNewEntryRow("orgentryentity", 2);
		view.getModel().setValue("orgnamefield", 3141L, 0);
		view.getModel().setValue("orgnamefield", 3141L, 1);
		actions = FormFixture.invoke(view, "btnok", "click");
		assertTrue(actions, actions.contains("Org Seven") && actions.contains("重复选择"));
	}

	@Test
	public void aSchemeIsAllocatedFromTheListAndListedByTheQuery() {
		DB.execute(DBRoute.basedata, "MERGE INTO t_cts_layoutscheme (fid, fnumber, fname, fenable, fformnumber) KEY (fid) VALUES (?, ?, ?, ?, ?)",
				new Object[] { 4491L, "LO-91", "lo", "1", "demo_bill1" });
		DB.execute(DBRoute.basedata, "MERGE INTO t_org_org (fid, fnumber, fname) KEY (fid) VALUES (?, ?, ?)", new Object[] { 3152L, "SAO-9", "Org Nine" });
		// an assignment of another scheme
		DB.execute(DBRoute.basedata, "MERGE INTO t_cts_layoutschemeassign (fid, flayoutschemeid, forgid) KEY (fid) VALUES (?, ?, ?)",
				new Object[] { 4493L, 4492L, 3152L });
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("bos_newpageconfig");
		IFormView list = FormFixture.show(parameter);
		FormFixture.invoke(list, "billlistap", "listRowClick", 0, 4491);
		Map<String, Object> selected = new HashMap<>();
		selected.put("selRows", Collections.singletonList(0));
		Map<String, Object> states = Collections.singletonMap("billlistap", selected);

		// the dialogs open under the licence, which this machine does not hold, and the test begins behind it; a fault
		// comes back as itself, not as an error page that the licence refuses too
		System.setProperty("exception_showstacktrace", "true");
		String allocation;
		String query;
		String disabled;
		try {
			FormFixture.post(list, states, "toolbarap", "itemClick", item("tbldisable"));
			disabled = FormFixture.post(list, states, "toolbarap", "itemClick", item("allocation"));
			FormFixture.post(list, states, "toolbarap", "itemClick", item("tblenable"));
			allocation = FormFixture.post(list, states, "toolbarap", "itemClick", item("allocation"));
			query = FormFixture.post(list, states, "toolbarap", "itemClick", item("allotquery"));
		} finally {
			System.clearProperty("exception_showstacktrace");
		}
		Map<String, Object> params = new HashMap<>();
		params.put("schemeName", 4491L);
		params.put("formId", "demo_bill1");
		params.put("appId", "demo");
		params.put("cloudId", "samplecloud");
		IFormView dialog = FormFixture.dialog(list, "bos_selallocationty", null, params);
		dialog.getModel().setValue("orgnamefield", 3152L, 0);
		String allocated = FormFixture.invoke(dialog, "btnok", "click");
		ListShowParameter assignments = ShowFormHelper.createShowListForm("bos_assignscheme", true, 0, true);
		assignments.setCustomParam("rowPkId", 4491L);
		String listed = FormFixture.invoke(FormFixture.show(assignments), "", "loadData");

		assertTrue(disabled, disabled.contains("该界面方案被禁用"));
		assertTrue(allocation, allocation.contains("没有可用的许可"));
		assertTrue(allocated, allocated.contains("界面方案分配成功"));
		assertTrue(query, query.contains("没有可用的许可"));
		assertTrue(listed, listed.contains("\"LO-91\",\"Org Nine\"") && listed.contains("\"rowcount\":1,"));
	}

	/** The item of the schemes' list toolbar that the client shows, clicked as the client sends it. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> item(String key) {
		Map<String, Object> item = new HashMap<>();
		for (Map<String, Object> shown : (List<Map<String, Object>>) FormMetadataCache.getListToolBar("bos_newpageconfig").get("items")) {
			if (key.equals(shown.get("id"))) {
				item.put("itemKey", key);
				item.put("operationKey", shown.get("opk"));
			}
		}
		return item;
	}
}
