/*
 * Saves small generated metadata through MetadataWriter and checks what MetadataDao and the
 * database then hold. It covers design and runtime rows, created tables, print template and script
 * links, entry table order, language terms, and the form config the form engine reads. The bill
 * and baseData builders make a form and its entity under one id, whose item ids are the key with
 * fixed suffixes. Each test uses its own kdtest_ key, so no two tests write rows under the same
 * id, and a class-level setup sets the request user first.
 */
package kd.bos.metadata.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BOSRuntime;
import kd.bos.exception.KDException;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.lang.Lang;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.deploy.DeployFile;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.PrintFormAp;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.metadata.list.BillListAp;
import kd.bos.servicehelper.mulilang.LocaleMetadataServiceHelper;

public class MetadataDaoTest {

	/**
	 * Runs once before all tests, so every save and read happens as user 1.
	 */
	@BeforeClass
	public static void login() {
		RequestContext.getOrCreate().setUserId("1");
	}

	/** A bill form and its entity (same id), with text fields of the given column names. */
	public static AbstractMetadata[] bill(String key, String... columns) {
		// Ids follow the key: the root is key_root and text field i is key_ti with key key_texti,
		// so bill of kdtest_bill with ftext makes field kdtest_bill_text0 on column ftext.
		EntityMetadata entity = new EntityMetadata();
		entity.setModelType("BillFormModel");
		BillEntity root = new BillEntity();
		root.setId(key + "_root");
		root.setKey(key);
		root.setName(new LocaleString(key));
		// The table name is tk_ plus the key; the save is expected to create it, as
		// savedFormMetadataIsReadBack checks.
		root.setTableName("tk_" + key);
		entity.getItems().add(root);
		for (int i = 0; i < columns.length; i++) {
			TextField text = new TextField();
			text.setId(key + "_t" + i);
			text.setKey(key + "_text" + i);
			text.setName(new LocaleString("text" + i));
			text.setParentId(root.getId());
			text.setFieldName(columns[i]);
			entity.getItems().add(text);
		}
		entity.setId(key);

		FormMetadata form = new FormMetadata();
		form.setModelType("BillFormModel");
		form.setInheritPath("");
		BillFormAp ap = new BillFormAp();
		ap.setId(root.getId());
		ap.setKey(key);
		ap.setName(new LocaleString(key));
		form.setRootAp(ap);
		form.getItems().add(ap);
		form.setId(key);
		form.setEntityId(key);
		form.bindEntityMetadata(entity);
		// The order, form first and entity second, is what baseData relies on when it casts
		// form[1] to EntityMetadata.
		return new AbstractMetadata[] { form, entity };
	}

	/** A base data form and its entity (same id) with its number and name fields, and the list that picks its rows. */
	public static AbstractMetadata[] baseData(String key) {
		// Starts from a bill with columns fnumber and fname, so items 1 and 2 are the text fields
		// key_t0 and key_t1, which the new root names as its number and name fields.
		AbstractMetadata[] form = bill(key, "fnumber", "fname");
		EntityMetadata entity = (EntityMetadata) form[1];
		BaseEntity root = new BaseEntity();
		root.setId(key + "_root");
		root.setKey(key);
		root.setName(new LocaleString(key));
		root.setTableName("tk_" + key);
		root.setNumberFieldId(key + "_t0");
		root.setNameFieldId(key + "_t1");
		// The base entity replaces the bill root at index 0 under the same id, so the text fields'
		// parent id still points at the root.
		entity.getItems().set(0, root);
		entity.setModelType("BaseFormModel");
		((FormMetadata) form[0]).setModelType("BaseFormModel");
		// Only the keys change to number and name; the ids and columns stay as bill made them.
		entity.getItems().get(1).setKey("number");
		entity.getItems().get(2).setKey("name");
		FormMetadata list = new FormMetadata();
		FormAp listRoot = new FormAp();
		listRoot.setId(key + "_list");
		// The list root names bos_listf7 as its F7 list form and holds a _BillList_ control; below
		// it is attached as the bill root's list metadata.
		listRoot.setF7ListFormId("bos_listf7");
		list.setRootAp(listRoot);
		list.getItems().add(listRoot);
		BillListAp billList = new BillListAp();
		billList.setId("_BillList_");
		billList.setKey("_BillList_");
		list.getItems().add(billList);
		((BillFormAp) ((FormMetadata) form[0]).getRootAp()).setListMeta(list);
		return form;
	}

	@Test
	public void savedFormMetadataIsReadBack() {
		Map<String, Object> result = new MetadataWriter("BillFormModel").save(bill("kdtest_bill", "ftext"));
		// The result map's toString is the failure message, so a failed save shows its reasons.
		assertEquals(result.toString(), Boolean.TRUE, result.get("success"));

		FormMetadata form = (FormMetadata) MetadataDao.readMeta("kdtest_bill", MetaCategory.Form);
		assertEquals("kdtest_bill", form.getKey());
		EntityMetadata entity = (EntityMetadata) MetadataDao.readMeta("kdtest_bill", MetaCategory.Entity);
		assertEquals("ftext", entity.getFieldByKey("kdtest_bill_text0").getFieldName());
		assertEquals("kdtest_bill", MetadataDao.getIdByNumber("kdtest_bill", MetaCategory.Form));
		assertNotNull(MetadataDao.readRuntimeMeta("kdtest_bill", MetaCategory.Entity));
		// The save also creates table tk_kdtest_bill, which is looked up on the sys.meta route.
		assertTrue(DB.exitsTable(DBRoute.of("sys.meta"), "tk_kdtest_bill"));
	}

	@Test
	public void metadataWithoutItsParentIsNotRead() {
		new MetadataWriter("BillFormModel").save(bill("kdtest_orphan", "ftext"));
		// Pointing the parent id and inherit path at an id with no stored metadata makes the next
		// read fail.
		DB.execute(DBRoute.meta, "update T_META_FORMDESIGN set FPARENTID = ?, FINHERITPATH = ? where FID = ?",
				new Object[] { "kdtest_gone", "kdtest_gone", "kdtest_orphan" });
		try {
			MetadataDao.readMeta("kdtest_orphan", MetaCategory.Form);
			fail();
		} catch (KDException e) {
			// The message must state that the parent business object does not exist and name
			// MetadataTree.
			assertTrue(e.getMessage(), e.getMessage().contains("父业务对象不存在.MetadataTree"));
		}
	}

	@Test
	public void duplicateColumnStopsTheRuntimeBuild() {
		// Two text fields on the same column fsame make the save report failure.
		Map<String, Object> result = new MetadataWriter("BillFormModel").save(bill("kdtest_dup", "fsame", "fsame"));
		assertEquals(Boolean.FALSE, result.get("success"));
		// No runtime entity rows exist for the id, so the failed save built none.
		int runtimeRows = DB.query(DBRoute.meta, "select count(*) from T_META_ENTITY where FID = ?",
				new Object[] { "kdtest_dup" }, rs -> rs.next() ? rs.getInt(1) : 0);
		assertEquals(0, runtimeRows);
	}

	@Test
	public void deployedScriptIsExportedAgain() {
		// The deploy script holds one plug-in script, with id kdtest_ks and class kdtest.Plugin,
		// deployed under unit1 and app1.
		MetadataDao.deployScript("<DeployScript><Scripts><bos_pluginscript><id>kdtest_ks</id><number>KDTEST_KS</number>"
				+ "<classname>kdtest.Plugin</classname></bos_pluginscript></Scripts></DeployScript>", "unit1", "app1");
		DeployFile file = MetadataDao.getScriptDeployFile("kdtest_ks").get(0);
		// The exported file is named after the script id plus .ks, and its content carries the
		// class name and the app id given at deploy.
		assertEquals("kdtest_ks.ks", file.getFileName());
		assertTrue(file.getFileContent(), file.getFileContent().contains("kdtest.Plugin"));
		assertTrue(file.getFileContent(), file.getFileContent().contains("app1"));
	}

	@Test
	public void runtimeVersionComparesTheTotalOnly() {
		String bos = BOSRuntime.getVersion();
		// Each version is the platform version plus two parts, and only the first of these
		// decides: five against five and four against five give true, six against five gives
		// false, whatever the last part is; a bare 1 as the second version gives false.
		assertTrue(MetadataDao.compareRuntimeVersion(bos + ".5.20200101", bos + ".5.20240101"));
		assertTrue(MetadataDao.compareRuntimeVersion(bos + ".4.20240101", bos + ".5.20200101"));
		assertFalse(MetadataDao.compareRuntimeVersion(bos + ".6.20200101", bos + ".5.20240101"));
		assertFalse(MetadataDao.compareRuntimeVersion(bos + ".5.20200101", "1"));
	}

	private static int runtimeRows(String id) {
		return DB.query(DBRoute.meta, "select count(*) from T_META_ENTITY where FID = ?", new Object[] { id },
				rs -> rs.next() ? rs.getInt(1) : 0);
	}

	@Test
	public void droppedRuntimeMetaIsRebuiltOnceUntilTheDesignChanges() {
		new MetadataWriter("BillFormModel").save(bill("kdtest_rb", "ftext"));
		// Deleting the runtime meta leaves no T_META_ENTITY rows, while the saved design stays for
		// the rebuild to work from.
		MetadataDao.delRuntimeMeta(new String[] { "kdtest_rb" });
		assertEquals(0, runtimeRows("kdtest_rb"));

		// The first rebuild after the drop returns 1 and writes runtime rows again.
		assertEquals(1, MetadataDao.rebuildMetaOfDiffVerById("kdtest_rb"));
		assertTrue(runtimeRows("kdtest_rb") > 0);
		assertNotNull(MetadataDao.readRuntimeMeta("kdtest_rb", MetaCategory.Entity));
		// A second rebuild, with the design unchanged and runtime rows present, returns 3 instead
		// of 1.
		assertEquals(3, MetadataDao.rebuildMetaOfDiffVerById("kdtest_rb"));
	}

	/** Texts of one language are laid over the stored ones; a blank text drops the stored one. */
	@Test
	public void languageTermsAreMergedAndBlankOnesDropped() {
		new MetadataWriter("BillFormModel").save(bill("kdtest_lang", "ftext"));
		// Terms are applied and read through the data entity type of DesignFormMeta, keyed by id
		// and property, such as kdtest_lang.name.
		IDataEntityType type = OrmUtils.getDataEntityType(DesignFormMeta.class);
		Map<String, String> terms = new HashMap<>();
		terms.put("kdtest_lang.name", "Bill");
		terms.put("kdtest_lang.caption", "Caption");
		LocaleMetadataServiceHelper.applyTermRes(type, "kdtest_lang", "en_US", terms);
		// The second call, with a blank caption, removes the caption stored by the first; the
		// name, absent from this call, stays.
		LocaleMetadataServiceHelper.applyTermRes(type, "kdtest_lang", "en_US",
				Collections.singletonMap("kdtest_lang.caption", ""));

		Map<String, String> read = MetadataDao.loadMetaTermByLang(type, "kdtest_lang", Lang.en_US, false);
		assertEquals(Collections.singletonMap("kdtest_lang.name", "Bill"), read);
		// No terms were applied for zh_TW, so reading that language gives an empty map.
		assertTrue(MetadataDao.loadMetaTermByLang(type, "kdtest_lang", Lang.zh_TW, false).isEmpty());
	}

	private static String printTemplateOf(String id) {
		// Gives the bill form id registered for a print template, or null when it has no row.
		return DB.query(DBRoute.meta, "select FBILLFORMID from T_BAS_PRINTTPLINFO where FPRINTTPLID = ?",
				new Object[] { id }, rs -> rs.next() ? rs.getString(1) : null);
	}

	/** A print template of the bill, with the given id as its root key. */
	private static PrintMetadata printTemplate(String id, String bill) {
		// The root key is the template id, and setEntityId names the bill the template belongs to.
		PrintMetadata print = new PrintMetadata();
		print.setModelType("PrintModel");
		print.setDevType("0");
		PrintFormAp root = new PrintFormAp();
		root.setId(id);
		root.setKey(id);
		root.setName(new LocaleString("kdtest print"));
		print.getItems().add(root);
		print.setRootAp(root);
		print.setId(id);
		print.setEntityId(bill);
		print.setIsv("kdtest_isv");
		print.setName(new LocaleString("kdtest print"));
		return print;
	}

	@Test
	public void printTemplateIsRegisteredForItsBillUntilDeleted() {
		new MetadataWriter("BillFormModel").save(bill("kdtest_pb", "ftext"));
		PrintMetadata print = printTemplate("kdtest_print", "kdtest_pb");
		Map<String, Object> result = new MetadataWriter("PrintModel").save(print);
		assertEquals(result.toString(), Boolean.TRUE, result.get("success"));
		// Saving the template registers it under its bill in T_BAS_PRINTTPLINFO.
		assertEquals("kdtest_pb", printTemplateOf("kdtest_print"));

		// Deleting the template's metadata removes that registration row too.
		MetadataDao.delFormMetadata("kdtest_print");
		assertEquals(null, printTemplateOf("kdtest_print"));
	}

	private static String scriptsOf(String pageId) {
		// Only the first row is read, which is enough because each page here has at most one
		// script plug-in.
		return DB.query(DBRoute.meta, "select FSCRIPTID from T_META_SCRIPTRELPAGE where FPAGEID = ?",
				new Object[] { pageId }, rs -> rs.next() ? rs.getString(1) : null);
	}

	/** Each save of a print template rebuilds its page-to-script links from its script plug-ins. */
	@Test
	public void printTemplateSaveRebuildsItsScriptLinks() {
		new MetadataWriter("BillFormModel").save(bill("kdtest_pbs", "ftext"));
		PrintMetadata print = printTemplate("kdtest_prints", "kdtest_pbs");
		Plugin script = new Plugin();
		// A type 1 plug-in whose fpk names a script; the save turns it into a page-to-script link.
		script.setType(1);
		script.setFpk("kdtest_script");
		script.setEnabled(true);
		print.getRootAp().getPlugins().add(script);
		Map<String, Object> result = new MetadataWriter("PrintModel").save(print);
		assertEquals(result.toString(), Boolean.TRUE, result.get("success"));
		assertEquals("kdtest_script", scriptsOf("kdtest_prints"));

		// Saving again with no plug-ins leaves no link, so each save replaces the page's links
		// instead of adding to them.
		print.getRootAp().getPlugins().clear();
		new MetadataWriter("PrintModel").save(print);
		assertEquals(null, scriptsOf("kdtest_prints"));
	}

	/** A table-backed entry added on a later save is numbered right after the stored tables. */
	@Test
	public void anAddedEntryTableFollowsTheStoredOnes() {
		AbstractMetadata[] form = bill("kdtest_seq", "ftext");
		new MetadataWriter("BillFormModel").save(form);
		EntryEntity entry = new EntryEntity();
		entry.setId("kdtest_seq_entry");
		entry.setKey("kdtest_seq_entry");
		entry.setName(new LocaleString("entry"));
		entry.setParentId("kdtest_seq_root");
		entry.setTableName("tk_kdtest_seq_entry");
		((EntityMetadata) form[1]).getItems().add(entry);
		Map<String, Object> result = new MetadataWriter("BillFormModel").save(form);
		assertEquals(result.toString(), Boolean.TRUE, result.get("success"));

		// With the root's table the only one stored, the entry's FSEQ is expected to be 2.
		assertEquals(Integer.valueOf(2), DB.query(DBRoute.meta, "select FSEQ from T_META_ENTITYINFO where FID = ? and FENTITYID = ?",
				new Object[] { "kdtest_seq", "kdtest_seq_entry" }, rs -> rs.next() ? rs.getInt(1) : null));
	}

	/** The runtime form rows a save builds are what the form engine opens the form from. */
	@Test
	public void aSavedFormOpensFromItsRuntimeMeta() {
		new MetadataWriter("BillFormModel").save(bill("kdtest_open", "ftext"));
		// The config is looked up by form id; a BillFormModel form reports bill as its model type,
		// and its root control must be found too.
		FormConfig config = FormMetadataCache.getFormConfig("kdtest_open");
		assertEquals("kdtest_open", config.getEntityTypeId());
		assertEquals("bill", config.getModelType());
		assertNotNull(FormMetadataCache.getRootControl("kdtest_open"));
	}
}
