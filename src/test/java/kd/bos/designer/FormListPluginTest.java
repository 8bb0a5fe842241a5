package kd.bos.designer;

import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNRevisionProperty;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNRevision;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.designer.dao.DesignerData;
import kd.bos.designer.dao.MetadataUtil;
import kd.bos.designer.dao.OperationInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.operate.listop.ListOperationTest;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.deploy.DeployFile;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;

public class FormListPluginTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aFormMadeInTheDesignerIsDeletedFromTheListWithItsMetadata() {
		// a form with its own entity, as the designer saves it
		IFormView designer = FormDesignerPluginTest.designer("fl_form");
		FormFixture.post(designer, params("formdesigner", FormDesignerPluginTest.design(designer)), "save", "click");
		String id = DB.query(DBRoute.meta, "SELECT FID FROM T_META_FORMDESIGN WHERE FNUMBER = ?", new Object[] { "fl_form" },
				rs -> rs.next() ? rs.getString(1) : null);
		RequestContext.get().setGlobalSessionId("fl");
		IFormView view = FormFixture.dialog("ide_formdesigner", "ide_formlist", params());
		IDataModel model = view.getModel();
		int rows = model.getEntryRowCount("formlist");
		int row = row(model, "formlist", "fl_form");
		// the row is clicked and the buttons act on it, each in a request of its own (the page's rows read back from its cache)
		FormFixture.invoke(view, "formlist", "entryRowClick", row);
		assertTrue(FormFixture.invoke(view, "btnlist", "click").contains("动态表单不存在列表！"));
		FormFixture.invoke(view, "btndel", "click");
		// the confirmation dialog the delete opens: cancelled it keeps the form, confirmed it deletes it
		FormFixture.invoke(FormFixture.dialog(view, "ide_confirmdlg", new CloseCallBack(FormListPlugin.class.getName(), "delForm"),
				params("message", "fl_form")), "btncancel", "click");
		assertEquals(rows, FormFixture.current(view).getModel().getEntryRowCount("formlist"));
		FormFixture.invoke(FormFixture.dialog(view, "ide_confirmdlg", new CloseCallBack(FormListPlugin.class.getName(), "delForm"),
				params("message", "fl_form")), "btnok", "click");
		view = FormFixture.current(view);

		assertEquals(rows - 1, view.getModel().getEntryRowCount("formlist"));
		for (int i = 0; i < rows - 1; i++) {
			assertNotEquals("fl_form", view.getModel().getValue("number", i));
		}
		assertEquals(0, (int) DB.query(DBRoute.meta, "SELECT count(*) FROM T_META_FORMDESIGN WHERE FNUMBER = ?",
				new Object[] { "fl_form" }, rs -> rs.next() ? rs.getInt(1) : -1));
		// and its name rows, the form's and its entity's
		assertEquals(0, (int) DB.query(DBRoute.meta, "SELECT (SELECT count(*) FROM T_META_FORMDESIGN_L WHERE FID = ?)"
				+ " + (SELECT count(*) FROM T_META_ENTITYDESIGN_L WHERE FID = ?)", new Object[] { id, id }, rs -> rs.next() ? rs.getInt(1) : -1));
	}

	@Test
	public void aFormSavedWhileTheListIsOpenIsListedAfterRefresh() {
		IFormView designer = FormDesignerPluginTest.designer("fl_refresh");
		IFormView view = FormFixture.dialog("ide_formdesigner", "ide_formlist", params());
		assertFalse(FormFixture.invoke(view, "btnrefresh", "click").contains("\"fl_refresh\""));
		FormFixture.post(designer, params("formdesigner", FormDesignerPluginTest.design(designer)), "save", "click");
		String refreshed = FormFixture.invoke(view, "btnrefresh", "click");
		assertTrue(refreshed, refreshed.contains("\"fl_refresh\""));
		// and a form deleted meanwhile is no longer listed
		MetadataDao.delFormMetadata(MetadataDao.getIdByNumber("fl_refresh", MetaCategory.Form));
		refreshed = FormFixture.invoke(view, "btnrefresh", "click");
		assertFalse(refreshed, refreshed.contains("\"fl_refresh\""));
	}

	/** The list's dialogs: 新建 of a bill and the print template name the design the designer makes, the import brings a design file back, the parent picker and the SVN login act on the list's row. */
	@Test
	public void theListsDialogsMakeImportRelinkAndCheckInItsForms() throws Exception {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("fl");
		ListOperationTest.returned.clear();
		IFormView newForm = FormFixture.dialog("ide_formlist", "ide_newform", params());
		assertTrue(FormFixture.enter(newForm, "btnok", "click", "number", "fl_new", "modeltype", "BillFormModel", "bizapp", "health").contains("请录入编码和名称。"));
		FormFixture.enter(newForm, "btnok", "click", "name", "new form");
		String id = designed();
		IFormView print = FormFixture.dialog("ide_formlist", "ide_newprinttemplate", params("selectRow", params("id", "demo_bill1",
				"entityId", "demo_bill1", "name", "source")));
		FormFixture.enter(print, "btnok", "click", "number", "fl_print", "name", "print");
		assertEquals("PrintModel demo_bill1 demo", DB.query(DBRoute.meta, "SELECT FMODELTYPE, FENTITYID, FBIZAPPID FROM T_META_FORMDESIGN"
				+ " WHERE FID = ?", new Object[] { designed() }, rs -> rs.next() ? rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) : null));

		// the design files of the new form (its design, and its names in their language files), uploaded after the form is
		// deleted, bring it back; a copy edited to another id, whose names keep the form's keys, is refused whole
		List<Map<String, Object>> uploaded = new ArrayList<>();
		List<Map<String, Object>> copy = new ArrayList<>();
		for (DeployFile file : MetadataDao.getFormDeployFile(id)) {
			String content = file.getFileContent();
			uploaded.add(upload(file.getFileName(), content));
			copy.add(upload(file.getFileName(), file.getFileName().endsWith(".dym") ? content.replace(id, "fl_copy")
					.replace("fl_new", "fl_copy") : content.replace(">" + id + "<", ">fl_copy<")));
		}
		MetadataDao.delFormMetadata(id);
		IFormView imp = FormFixture.dialog("ide_formlist", "ide_impmeta", params());
		FormFixture.invoke(imp, "attachmentpanelap", "upload", uploaded);
		assertTrue(FormFixture.invoke(imp, "btnok", "click").contains("fl_new已导入，重新打开表单列表后可见。"));
		assertEquals(id, MetadataDao.getIdByNumber("fl_new", MetaCategory.Form));
		imp = FormFixture.dialog("ide_formlist", "ide_impmeta", params());
		FormFixture.invoke(imp, "attachmentpanelap", "upload", copy);
		assertTrue(FormFixture.invoke(imp, "btnok", "click").contains("导入失败"));
		assertEquals(0, (int) DB.query(DBRoute.meta, "SELECT count(*) FROM T_META_FORMDESIGN WHERE FID = ?", new Object[] { "fl_copy" },
				rs -> rs.next() ? rs.getInt(1) : -1));
		IFormView types = FormFixture.dialog("ide_formlist", "ide_domainmodeltype", params());
		assertEquals(28, types.getModel().getEntryRowCount("entryentity"));
		// the unit tests of a page, as the page list opens them by the page's number
		DB.execute(DBRoute.basedata, "MERGE INTO T_IDE_UNITTESTDETAIL (FID, FNUMBER, FOBJECTID) KEY (FID) VALUES (?, ?, ?), (?, ?, ?)",
				new Object[] { 7101L, "UT-7101", id, 7102L, "UT-7102", "demo_bill1" });
		ListShowParameter unitTests = new ListShowParameter();
		unitTests.setBillFormId("ide_unit_test_detail");
		unitTests.getListFilterParameter().setFilter(new QFilter("txt_object.number", "=", "fl_new"));
		String listed = FormFixture.show(unitTests).getActionResult().toString();
		assertTrue(listed, listed.contains("UT-7101") && !listed.contains("UT-7102"));

		// the parent picked for the list's row becomes the form's parent
		IFormView view = FormFixture.dialog("ide_formdesigner", "ide_formlist", params());
		FormFixture.invoke(view, "formlist", "entryRowClick", row(view.getModel(), "formlist", "fl_new"));
		pickParent(view, "demo_bill1");
		assertEquals("demo_bill1", DB.query(DBRoute.meta, "SELECT FPARENTID FROM T_META_FORMDESIGN WHERE FID = ?", new Object[] { id },
				rs -> rs.next() ? rs.getString(1) : null));

		// the SVN login to the repository of the list's library folder checks the row in with that login
		SVNURL repo = SVNRepositoryFactory.createLocalRepository(tmp.newFolder("repo"), true, false);
		File wc = checkout(repo, "wc");
		SessionManager.getCurrent().put("libaddress", wc.getPath());
		IFormView login = FormFixture.dialog(view, "ide_svn_login", new CloseCallBack(FormListPlugin.class.getName(), "logincallback"),
				params("subsystem", ""));
		assertTrue(FormFixture.enter(login, "btnok", "click", "username", "dev").contains("请录入用户名和密码。"));
		String checkedIn = FormFixture.enter(login, "btnok", "click", "password", "secret");
		assertTrue(checkedIn, checkedIn.contains("fl_new签入成功"));
		assertEquals(SVNNodeKind.FILE, SVNRepositoryFactory.create(repo).checkPath("fl_new.dym", -1L));
	}

	/** Two users log in to SVN one after the other; the first one's check-in still runs with the first one's login. */
	@Test
	public void eachUserChecksInWithTheirOwnSvnLogin() throws Exception {
		SVNURL repo = SVNRepositoryFactory.createLocalRepository(tmp.newFolder("userrepo"), true, false);
		File wc = checkout(repo, "userwc");
		request("1", wc);
		assertTrue(new MetadataUtil().login("", "dev", "secret", new OperationInfo()));
		request("2", wc);
		assertTrue(new MetadataUtil().login("", "other", "secret", new OperationInfo()));
		request("1", wc);
		IFormView view = FormFixture.dialog("ide_formdesigner", "ide_formlist", params());
		FormFixture.invoke(view, "formlist", "entryRowClick", row(view.getModel(), "formlist", "demo_bill1"));
		String checkedIn = FormFixture.invoke(view, "btnsvn", "click");
		assertTrue(checkedIn, checkedIn.contains("demo_bill1签入成功"));
		assertEquals("dev", SVNRepositoryFactory.create(repo).getRevisionPropertyValue(1, SVNRevisionProperty.AUTHOR).getString());
	}

	/** A form deleted after the list was opened fails its export: the check-in fails and the stale file of the library stays out of SVN. */
	@Test
	public void aCheckInWhoseExportFailsCommitsNothing() throws Exception {
		IFormView designer = FormDesignerPluginTest.designer("fl_gone");
		FormFixture.post(designer, params("formdesigner", FormDesignerPluginTest.design(designer)), "save", "click");
		SVNURL repo = SVNRepositoryFactory.createLocalRepository(tmp.newFolder("gonerepo"), true, false);
		File wc = checkout(repo, "gonewc");
		Files.write(new File(wc, "fl_gone.dym").toPath(), "stale".getBytes(StandardCharsets.UTF_8));
		request("1", wc);
		IFormView view = FormFixture.dialog("ide_formdesigner", "ide_formlist", params());
		FormFixture.invoke(view, "formlist", "entryRowClick", row(view.getModel(), "formlist", "fl_gone"));
		MetadataDao.delFormMetadata(MetadataDao.getIdByNumber("fl_gone", MetaCategory.Form));
		String checkedIn = FormFixture.invoke(view, "btnsvn", "click");
		assertTrue(checkedIn, checkedIn.contains("签入失败"));
		assertEquals(SVNNodeKind.NONE, SVNRepositoryFactory.create(repo).checkPath("fl_gone.dym", -1L));
	}

	/** A form given another parent in the picker passes its new ancestors on to the form that inherits from it. */
	@Test
	public void aFormGivenAnotherParentPassesItOnToItsChild() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("fl");
		String top = saved("fl_top", null);
		String base = saved("fl_base", null);
		String child = saved("fl_child", base);
		assertEquals(base, EntityMetadataCache.getDataEntityType("fl_child").getInheritPath());
		IFormView view = FormFixture.dialog("ide_formdesigner", "ide_formlist", params());
		FormFixture.invoke(view, "formlist", "entryRowClick", row(view.getModel(), "formlist", "fl_base"));
		pickParent(view, "fl_top");
		assertEquals(top + "," + base + " " + top + "," + base, DB.query(DBRoute.meta, "SELECT (SELECT FINHERITPATH FROM T_META_FORMDESIGN"
				+ " WHERE FID = ?) || ' ' || (SELECT FINHERITPATH FROM T_META_ENTITYDESIGN WHERE FID = ?)", new Object[] { child, child },
				rs -> rs.next() ? rs.getString(1) : null));
		// and the child's runtime metadata is built again on them
		assertEquals(top + "," + base, EntityMetadataCache.getDataEntityType("fl_child").getInheritPath());
	}

	/**
	 * With the library folder set (and none chosen in the session), 签入数据 commits the rows of the selected form to the
	 * library, and 导入数据 of that file adds them to the form again; 导出数据 writes them to the library folder.
	 */
	@Test
	public void theDataOfAFormIsCheckedInToTheSetLibraryAndImportedBack() throws Exception {
		SVNURL repo = SVNRepositoryFactory.createLocalRepository(tmp.newFolder("datarepo"), true, false);
		File wc = checkout(repo, "datawc");
		System.setProperty("designer.libaddress", wc.getPath());
		try {
			// a request of a session that chose no folder
			RequestContext.set(null);
			RequestContext.getOrCreate().setGlobalSessionId("fldata");
			SessionManager.reset();
			DB.execute(DBRoute.basedata, "MERGE INTO T_YCG_TESTPRINTBILL (FID, FBILLNO) KEY (FID) VALUES (?, ?)", new Object[] { 7301L, "FL-1" });
			String count = "SELECT count(*) FROM T_YCG_TESTPRINTBILL";
			int rows = DB.query(DBRoute.basedata, count, new Object[0], rs -> rs.next() ? rs.getInt(1) : -1);
			IFormView view = FormFixture.dialog("ide_formdesigner", "ide_formlist", params());
			FormFixture.invoke(view, "formlist", "entryRowClick", row(view.getModel(), "formlist", "ycg_testprintbill"));
			String checkedIn = FormFixture.invoke(view, "btncheckindata", "click");
			assertTrue(checkedIn, checkedIn.contains("ycg_testprintbill 的数据已签入"));
			assertEquals(SVNNodeKind.FILE, SVNRepositoryFactory.create(repo).checkPath("ycg_testprintbill.data.json", -1L));
			// 导出数据 writes to the library folder
			String exported = FormFixture.invoke(view, "btnexpdata", "click");
			assertTrue(exported, exported.contains("ycg_testprintbill 的数据已导出到 " + new File(wc, "ycg_testprintbill.data.json").getPath()));

			DB.execute(DBRoute.basedata, "DELETE FROM T_YCG_TESTPRINTBILL");
			IFormView imp = FormFixture.dialog(view, "ide_impmeta", new CloseCallBack(FormListPlugin.class.getName(), "newformcallback"),
					params("isCallBaseDataImpAndExp", true));
			FormFixture.invoke(imp, "attachmentpanelap", "upload", Collections.singletonList(upload("ycg_testprintbill.data.json",
					new String(Files.readAllBytes(new File(wc, "ycg_testprintbill.data.json").toPath()), StandardCharsets.UTF_8))));
			assertTrue(FormFixture.invoke(imp, "btnok", "click").contains("ycg_testprintbill 的数据已导入 " + rows + " 行。"));
			assertEquals("FL-1", DB.query(DBRoute.basedata, "SELECT FBILLNO FROM T_YCG_TESTPRINTBILL WHERE FID = ?", new Object[] { 7301L },
					rs -> rs.next() ? rs.getString(1) : null));
			assertEquals(rows, (int) DB.query(DBRoute.basedata, count, new Object[0], rs -> rs.next() ? rs.getInt(1) : -1));
		} finally {
			System.clearProperty("designer.libaddress");
		}
	}

	/** A working copy of the repository, checked out into a new folder of that name. */
	private File checkout(SVNURL repo, String folder) throws Exception {
		File wc = tmp.newFolder(folder);
		SVNClientManager.newInstance().getUpdateClient().doCheckout(repo, wc, SVNRevision.HEAD, SVNRevision.HEAD, SVNDepth.INFINITY, false);
		return wc;
	}

	/** The form of that number picked in the parent picker of the list's current row, and the pick confirmed. */
	private static void pickParent(IFormView view, String number) {
		IFormView selector = FormFixture.dialog(view, "ide_formselector", new CloseCallBack(FormListPlugin.class.getName(), "resetparentback"),
				params("modeltype", "BillFormModel"));
		FormFixture.invoke(selector, "entryentity", "entryRowClick", row(selector.getModel(), "entryentity", number));
		FormFixture.invoke(selector, "btnok", "click");
	}

	/** A request of the user, in a session of the user's own whose library folder is the working copy. */
	private static void request(String user, File wc) {
		RequestContext.set(null);
		RequestContext.getOrCreate().setUserId(user);
		RequestContext.get().setGlobalSessionId("fl" + user);
		SessionManager.reset();
		SessionManager.getCurrent().put("libaddress", wc.getPath());
	}

	/** A file uploaded to the attachment panel, as the panel tells the dialog. */
	private static Map<String, Object> upload(String name, String content) {
		return params("name", name, "size", 1, "url", CacheFactory.getCommonCacheFactory().getTempFileCache()
				.saveAsUrl(name, new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), 60));
	}

	/** The id of a bill that the designer's data layer makes on that parent (or none), saved. */
	private static String saved(String number, String parentId) {
		DesignerData data = new DesignerData();
		Map<String, Object> design = data.createOriginalLayout(params("modelType", "BillFormModel", "id", number, "name", number,
				"bizappid", "health", "parentId", parentId));
		data.save(design);
		return (String) design.get("id");
	}

	/** The id of the design that the designer makes from what the dialog returned, and saves. */
	private static String designed() {
		IFormView designer = FormFixture.dialog("ide_formlist", "ide_formdesigner", params("newParam", ListOperationTest.returned.get(1)));
		Map<String, Object> design = FormDesignerPluginTest.design(designer);
		FormFixture.post(designer, params("formdesigner", design), "save", "click");
		ListOperationTest.returned.clear();
		return (String) design.get("id");
	}

	/** The row of the entry that lists the number; fails when none does. */
	private static int row(IDataModel model, String entry, String number) {
		for (int row = 0; row < model.getEntryRowCount(entry); row++) {
			if (number.equals(model.getValue("number", row))) {
				return row;
			}
		}
		throw new AssertionError(number + " is not listed");
	}
}
