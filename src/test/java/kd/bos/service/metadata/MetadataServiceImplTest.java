/*
 * Saves the bill msi_bill once for the whole class and drives the metadata service with it:
 * loading its runtime entity and form, rebuilding runtime metadata for forms and apps, and
 * building its export layout. The two gray tests each create the tables of their own app group and
 * seed or copy rows into them. They then rebuild through a MetadataServiceImpl set to that group
 * and query the group's suffixed tables to see where the rebuild wrote.
 */
package kd.bos.service.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.dao.MetaRebuilder;
import kd.bos.metadata.dao.MetadataDaoTest;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.deploy.gray.GrayMetaTableCreator;
import kd.bos.service.ServiceFactory;

public class MetadataServiceImplTest {

	/**
	 * Set once in save() before any test runs, and shared by every test that uses the default
	 * tables.
	 */
	private static MetadataService service;

	@BeforeClass
	public static void save() {
		RequestContext.getOrCreate().setUserId("1");
		// Every test here relies on msi_bill being saved; the entity test expects the field alias
		// ftext given here to appear in the runtime JSON.
		new MetadataWriter("BillFormModel").save(MetadataDaoTest.bill("msi_bill", "ftext"));
		service = ServiceFactory.getService(MetadataService.class);
	}

	@Test
	public void runtimeEntityAndFormOfASavedBillAreLoaded() {
		String entity = service.loadEntityMeta("msi_bill");
		assertTrue(entity, entity.contains("\"Alias\":\"ftext\""));
		String config = service.loadFormConfig("msi_bill");
		assertTrue(config, config.contains("\"EntityTypeId\":\"msi_bill\""));
	}

	/** The shipped sample bills, then all forms of their app. */
	@SuppressWarnings("unchecked")
	@Test
	public void formsAndAppsAreRebuilt() {
		Map<String, Object> result = service.rebuildRunTimeFormMetas(Arrays.asList("demo_bill1", "demo_bill2"));
		assertTrue(result.toString(), result.get("success").toString().contains("demo_bill2: BUILD SUCCESSFUL"));
		assertEquals("[]", result.get("failed").toString());
		// rebuildByApps returns one result map per app id, so the map for the demo app is taken
		// out and checked for the same success and failed entries.
		result = (Map<String, Object>) service.rebuildByApps(true, Arrays.asList("demo")).get("demo");
		assertTrue(result.toString(), result.get("success").toString().contains("demo_bill1: BUILD SUCCESSFUL"));
		assertEquals("[]", result.get("failed").toString());
	}

	/** An app of a gray app group, rebuilt for that group, gets its runtime row in the group's table. */
	@Test
	public void anAppRebuiltForAGrayGroupIsWrittenToItsTables() {
		// Creates the msgray tables, and the app row with its XML design in FDATA is then inserted
		// straight into the group's app table.
		new GrayMetaTableCreator("msgray").createTable();
		DB.execute(DBRoute.meta, "INSERT INTO T_META_BIZAPP_msgray (FID, FNUMBER, FTYPE, FDEPLOYSTATUS, FMODELTYPE, FDATA)"
				+ " VALUES (?, ?, ?, ?, ?, ?)", new Object[] { "msapp", "msapp", "0", "2", "AppModel", "<AppMetadata><Id>msapp</Id>"
				+ "<Number>msapp</Number><ModelType>AppModel</ModelType><AppElement><AppElement><Name><zh_CN>灰度应用</zh_CN></Name>"
				+ "<Description><zh_CN>灰度应用</zh_CN></Description><DeployStatus>2</DeployStatus><Visible>true</Visible>"
				+ "</AppElement></AppElement></AppMetadata>" });
		MetadataServiceImpl gray = new MetadataServiceImpl();
		// The group is set on a new instance, so the shared service still works on the default
		// tables.
		gray.setAppGroup("msgray");
		Map<String, Object> result = gray.rebuildRunTimeAppMetas(Collections.singleton("msapp"));
		assertEquals("[]", result.get("failed").toString());
		assertEquals("msapp", DB.query(DBRoute.meta, "SELECT FAPPID FROM T_META_APPRUNTIME_msgray WHERE FID = ?",
				new Object[] { "msapp" }, rs -> rs.next() ? rs.getString(1) : null));
	}

	/**
	 * A form rebuilt for a gray app group, whose design there is newer, compares the versions of that group's rows (whose
	 * runtime the rebuild drops), and keeps the version of that design.
	 */
	@Test
	public void aFormRebuiltForAGrayGroupIsBuiltInItsTables() {
		GrayMetaTableCreator creator = new GrayMetaTableCreator("msver");
		creator.createTable();
		// Fills the new group's tables, after which the design version of msi_bill there is raised
		// to 5.
		creator.initAllAppGrayMeta();
		DB.execute(DBRoute.meta, "UPDATE T_META_FORMDESIGN_msver SET FVERSION = 5 WHERE FID = ?", new Object[] { "msi_bill" });
		MetadataServiceImpl gray = new MetadataServiceImpl();
		gray.setAppGroup("msver");
		Map<String, Object> result = gray.rebuildRunTimeFormMetas(Arrays.asList("msi_bill"));
		assertTrue(result.toString(), result.get("success").toString().contains("msi_bill: BUILD SUCCESSFUL"));
		// A row in T_META_ENTITY_msver shows that the rebuild wrote the runtime entity to the
		// group's table.
		assertTrue(DB.query(DBRoute.meta, "SELECT count(*) FROM T_META_ENTITY_msver WHERE FID = ?", new Object[] { "msi_bill" },
				rs -> rs.next() ? rs.getInt(1) : 0) > 0);
		assertEquals(3, new MetaRebuilder("msver").rebuildMetaOfDiffVerById("msi_bill", ""));
	}

	@Test
	public void importTemplateLayoutListsTheFieldsOfTheBill() {
		// The layout lists the bill's field as msi_bill_text0 with the display name text0.
		String layout = service.getExportWriter("msi_bill", 0, null, null);
		assertTrue(layout, layout.contains("\"fields\":[\"msi_bill_text0\"]"));
		assertTrue(layout, layout.contains("\"DisplayName\":\"text0\""));
	}
}
