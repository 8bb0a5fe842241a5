package kd.bos.newdevportal.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.export.ImportDataTaskTest;

/**
 * The page list of an app shows the pages it is given, a layout of a bill as a PC layout, edits the one
 * chosen page in the designer and previews it; its dialogs make a page inheriting the chosen one and a print
 * template of its entity, export a page's deployment files and import them, uploaded as the browser uploads them, into
 * the app's group; the wizard it opens makes a new page in its group, and its dialogs show where the chosen page sits,
 * move it to another group, extend it and copy a print template.
 */
public class PageListLayoutNewPluginTest {

	@Test
	public void thePagesAreListedAndTheChosenOneIsEdited() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_devpn_quickstart");
		IFormView page = FormFixture.show(parameter);
		FormShowParameter listParameter = new FormShowParameter();
		listParameter.setFormId("bos_devportal_bizpagelist");
		listParameter.setParentPageId(page.getPageId());
		listParameter.setCustomParam("tabledata", "[{\"id\":\"demo_bill1\",\"entityid\":\"demo_bill1\",\"modeltype\":\"BillFormModel\","
				+ "\"number\":\"demo_bill1\",\"name\":\"示例源单\"},{\"id\":\"pll_layout\",\"entityid\":\"demo_bill1\",\"modeltype\":\"BillFormModel\","
				+ "\"number\":\"pll_layout\"}]");
		IFormView list = FormFixture.show(listParameter);
		assertEquals("BillFormModel", list.getModel().getValue("pagetype", 0));
		assertEquals("PCLayout", list.getModel().getValue("pagetype", 1));
		String rows = SerializationUtils.toJsonString(list.getActionResult());
		assertTrue(rows, rows.contains("\"示例源单\"") && rows.contains("\"PCLayout\""));

		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", "edit");
		String actions = FormFixture.invoke(list, "toolbar", "itemClick", item);
		assertTrue(actions, actions.contains("请选择一行"));
		Map<String, Object> selected = new HashMap<>();
		selected.put("selRows", Collections.singletonList(1));
		actions = FormFixture.post(list, Collections.singletonMap("entryentity", selected), "toolbar", "itemClick", item);
		// the designer, opened from the page list without the licence check, is refused to a user without the permission
		assertTrue(actions, actions.contains("的查询权限"));

		Map<String, Object> bill = new HashMap<>();
		bill.put("selRows", Collections.singletonList(0));
		item.put("itemKey", "preview");
		actions = FormFixture.post(list, Collections.singletonMap("entryentity", bill), "toolbar", "itemClick", item);
		// the preview, opened from the page list as the designer is, is refused to that user too
		assertTrue(actions, actions.contains("预览与调试") && actions.contains("的查询权限"));
	}

	@After
	public void asTheFixturesUser() {
		RequestContext.getOrCreate().setUserId("1");
	}

	/** The page list of a group of the sample app, the sample source bill on its first row, shown to the administrator. */
	private static IFormView demoPages() {
		RequestContext.getOrCreate().setUserId("100");
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_devpn_quickstart");
		FormShowParameter listParameter = new FormShowParameter();
		listParameter.setFormId("bos_devportal_bizpagelist");
		listParameter.setParentPageId(FormFixture.show(parameter).getPageId());
		listParameter.setCustomParam("tabledata", "[{\"id\":\"demo_bill1\",\"entityid\":\"demo_bill1\",\"modeltype\":\"BillFormModel\","
				+ "\"number\":\"demo_bill1\",\"name\":\"示例源单\"}]");
		SessionManager.getCurrent().getPageCache(listParameter.getPageId()).put("bizappid", "demo");
		SessionManager.getCurrent().getPageCache(listParameter.getPageId()).put("bizunitid", "pll_unit");
		return FormFixture.show(listParameter);
	}

	/** The dialog that the toolbar item opens for the first row, its data loaded, as the client shows it. */
	private static IFormView dialog(IFormView list, String itemKey, String formId) {
		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", itemKey);
		Map<String, Object> selected = new HashMap<>();
		selected.put("selRows", Collections.singletonList(0));
		String actions = FormFixture.post(list, Collections.singletonMap("entryentity", selected), "toolbar", "itemClick", item);
		Matcher shown = Pattern.compile("\"formId\":\"" + formId + "\".*?\"pageId\":\"(\\w+)\"").matcher(actions);
		assertTrue(actions, shown.find());
		IFormView dialog = SessionManager.getCurrent().getView(shown.group(1));
		FormFixture.invoke(dialog, "", "loadData");
		return dialog;
	}

	private static String page(String number) {
		return DB.query(DBRoute.meta, "select f.FMODELTYPE, f.FPARENTID, r.FBIZAPPID, r.FBIZUNITID from T_META_FORMDESIGN f"
				+ " inner join T_META_BIZUNITRELFORM r on r.FFORMID = f.FID where f.FNUMBER = ?", new Object[] { number },
				rs -> rs.next() ? rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4) : null);
	}

	@Test
	public void aPageInheritingTheChosenOneIsMadeInTheGroupAndListed() {
		IFormView list = demoPages();
		IFormView inherit = dialog(list, "inherit", "bos_devp_pageinherit");
		FormFixture.enter(inherit, "btnok", "click", "number", "pll_child", "name", "继承的源单");
		assertEquals("BillFormModel demo_bill1 demo pll_unit", page("pll_child"));
		// the list, back from the dialog, shows the group's pages with the new one
		list = FormFixture.current(list);
		List<Object> numbers = new ArrayList<>();
		for (int row = 0; row < list.getModel().getEntryRowCount("entryentity"); row++) {
			numbers.add(list.getModel().getValue("pagenumber", row));
		}
		assertTrue(numbers.toString(), numbers.contains("pll_child"));
	}

	@Test
	public void aPrintTemplateOfTheChosenPageIsMadeInTheGroup() {
		IFormView print = dialog(demoPages(), "print", "bos_devp_pageprint");
		String actions = FormFixture.enter(print, "btnok", "click", "number", "pll_print", "name", "源单套打");
		assertTrue(actions, actions.contains("打印模板“源单套打”已创建"));
		assertEquals("PrintModel null demo pll_unit", page("pll_print"));
	}

	/** A layout of the sample source bill made in the list's group, on the list's first row. */
	private static String layoutOnFirstRow(IFormView list, String number) {
		Map<String, Object> params = new HashMap<>();
		params.put("id", number);
		params.put("name", "导出的布局");
		params.put("islayout", Boolean.TRUE);
		params.put("entityId", "demo_bill1");
		params.put("modelType", "BillFormModel");
		params.put("bizappid", "demo");
		String formId = (String) DevportalUtil.buildNewLayout(params, "demo", "pll_unit", null, false).get("formid");
		list.getModel().setValue("pageid", formId, 0);
		list.getModel().setValue("pagenumber", number, 0);
		SessionManager.getCurrent().commitCache();
		return formId;
	}

	@Test
	public void anExportedPageIsImportedBackIntoTheGroup() throws Exception {
		IFormView list = demoPages();
		String formId = layoutOnFirstRow(list, "pll_export");

		String actions = FormFixture.invoke(dialog(list, "export", "bos_devp_exportsource"), "btnok", "click");
		Matcher download = Pattern.compile("(tempfile/download\\.do[^\"]+)").matcher(actions);
		assertTrue(actions, download.find() && actions.contains("导出成功"));
		TempFileCache files = CacheFactory.getCommonCacheFactory().getTempFileCache();
		List<String> entries = new ArrayList<>();
		try (ZipInputStream zip = new ZipInputStream(files.getInputStream(download.group(1)))) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				entries.add(entry.getName());
			}
		}
		assertTrue(entries.toString(), entries.contains("pll_export.dym") && entries.contains("pll_export.zh_CN.dymx"));

		// the page deleted, its file brings it back into the group
		DevportalUtil.deletePage(formId, "pll_unit", false, "demo", null, null, null);
		assertEquals(null, page("pll_export"));
		IFormView importPage = dialog(list, "import", "bos_devp_importpage");
		Map<String, Object> file = new HashMap<>();
		file.put("url", ImportDataTaskTest.browserUpload(IOUtils.toByteArray(files.getInputStream(download.group(1))), "pll_export.zip"));
		file.put("name", "pll_export.zip");
		file.put("size", 1);
		FormFixture.invoke(importPage, "attachmentpanelap", "upload", Collections.singletonList(file));
		String imported = FormFixture.invoke(importPage, "btnok", "click");
		// the list, told where the page went, lists it again
		assertTrue(imported, imported.contains("\"pll_export\",\"导出的布局\""));
		assertEquals("BillFormModel demo_bill1 demo pll_unit", page("pll_export"));
	}

	@Test
	public void aNewPageIsMadeInTheGroupWhereTheViewFindsItAndMovedToAnother() {
		IFormView list = demoPages();
		IFormView entrance = dialog(list, "addnew", "bos_devp_entrance");
		assertEquals("PC端", entrance.getModel().getValue("type", 0));
		// the wizard's last step, as its steps open it with the list's group (each behind the licence check)
		FormShowParameter last = new FormShowParameter();
		last.setFormId("bos_devpn_crtpggdinf");
		last.setCustomParam("platform", "pc");
		last.setCustomParam("pageType", "bill_form");
		last.setCustomParam("bizappid", "demo");
		last.setCustomParam("bizunitid", "pll_unit");
		FormFixture.enter(FormFixture.show(last), "btnnext", "click", "number", "pll_new", "refentity", "demo_bill1", "name", "新布局");
		assertEquals("BillFormModel demo_bill1 demo pll_unit", page("pll_new"));

		// the view shows where the sample source bill sits and has the list find it there
		IFormView view = dialog(list, "view", "bos_devportal_hierarchy");
		assertEquals("demo_unit", view.getModel().getValue("bizunit"));
		String found = FormFixture.invoke(view, "btnok", "click");
		assertTrue(found, found.contains("locateResource") && found.contains("\"bizunitid\":\"demo_unit\""));

		// the new page moved to another group of the app, whose pages the list then shows, whatever their modifier
		DB.execute(DBRoute.meta, "UPDATE T_META_FORMDESIGN SET FMODIFIERID = ? WHERE FNUMBER = ?", new Object[] { "424242", "pll_new" });
		list = FormFixture.current(list);
		list.getModel().setValue("pageid", DB.query(DBRoute.meta, "SELECT FID FROM T_META_FORMDESIGN WHERE FNUMBER = ?",
				new Object[] { "pll_new" }, rs -> rs.next() ? rs.getString(1) : null), 0);
		SessionManager.getCurrent().commitCache();
		IFormView move = dialog(list, "move", "bos_devportal_movepage");
		IFormView second = dialog(list, "move", "bos_devportal_movepage");
		assertTrue(FormFixture.invoke(move, "btnok", "click").contains("请录入目标功能分组"));
		FormFixture.enter(move, "btnok", "click", "bizunit", "pll_unit2");
		assertEquals("BillFormModel demo_bill1 demo pll_unit2", page("pll_new"));
		// a second move of the page from the group it has left says so and closes
		String again = FormFixture.enter(second, "btnok", "click", "bizunit", "pll_unit3");
		assertTrue(again, again.contains("页面已不在该功能分组") && again.contains("closeWindow"));
		assertEquals("BillFormModel demo_bill1 demo pll_unit2", page("pll_new"));
		list = FormFixture.current(list);
		assertEquals("pll_new", list.getModel().getValue("pagenumber", 0));
		assertEquals("", list.getModel().getValue("modifier", 0));
	}

	@Test
	public void theChosenPageIsExtendedOnceAndAPrintTemplateCopied() {
		IFormView list = demoPages();
		FormFixture.enter(dialog(list, "inherit", "bos_devp_pageinherit"), "btnok", "click", "number", "pll_own", "name", "自有实体的页面");
		list = FormFixture.current(list);
		String formId = layoutOnFirstRow(list, "pll_base");
		IFormView extend = dialog(list, "extend", "bos_devp_extappextpage");
		assertTrue(FormFixture.enter(extend, "btnok", "click", "number", "pll_base", "name", "扩展的布局").contains("页面标识已存在"));
		FormFixture.enter(extend, "btnok", "click", "number", "pll_ext", "name", "扩展的布局");
		assertEquals("BillFormModel " + formId + " demo pll_unit", page("pll_ext"));
		assertEquals("2", DB.query(DBRoute.meta, "SELECT FTYPE FROM T_META_FORMDESIGN WHERE FNUMBER = ?", new Object[] { "pll_ext" },
				rs -> rs.next() ? rs.getString(1) : null));
		list = FormFixture.current(list);
		list.getModel().setValue("pageid", formId, 0);
		SessionManager.getCurrent().commitCache();
		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", "extend");
		String again = FormFixture.post(list, Collections.singletonMap("entryentity", Collections.singletonMap("selRows", Collections.singletonList(0))),
				"toolbar", "itemClick", item);
		assertTrue(again, again.contains("该页面只允许扩展1次"));
		// a page with an entity of its own has its entity extended too, as an extension its master's reads find
		String own = DB.query(DBRoute.meta, "SELECT FID FROM T_META_FORMDESIGN WHERE FNUMBER = ?", new Object[] { "pll_own" },
				rs -> rs.next() ? rs.getString(1) : null);
		list = FormFixture.current(list);
		list.getModel().setValue("pageid", own, 0);
		SessionManager.getCurrent().commitCache();
		FormFixture.enter(dialog(list, "extend", "bos_devp_extappextpage"), "btnok", "click", "number", "pll_ownext", "name", "扩展的页面");
		assertEquals("2 " + own, DB.query(DBRoute.meta, "SELECT FTYPE, FMASTERID FROM T_META_ENTITYDESIGN WHERE FNUMBER = ?", new Object[] { "pll_ownext" },
				rs -> rs.next() ? rs.getString(1) + " " + rs.getString(2) : null));

		list = FormFixture.current(list);
		list.getModel().setValue("pageid", "demo_bill1_print", 0);
		SessionManager.getCurrent().commitCache();
		FormFixture.enter(dialog(list, "copy", "bos_devportal_copypage"), "btnok", "click", "number", "pll_copy", "name", "源单套打副本");
		assertEquals("PrintModel null demo pll_unit", page("pll_copy"));
	}
}
