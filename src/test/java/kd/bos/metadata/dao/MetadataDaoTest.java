package kd.bos.metadata.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BOSRuntime;
import kd.bos.exception.KDException;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.deploy.DeployFile;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.FormMetadata;

public class MetadataDaoTest {

	@BeforeClass
	public static void login() {
		RequestContext.getOrCreate().setUserId("1");
	}

	/** A bill form and its entity (same id), with text fields of the given column names. */
	public static AbstractMetadata[] bill(String key, String... columns) {
		EntityMetadata entity = new EntityMetadata();
		entity.setModelType("BillFormModel");
		BillEntity root = new BillEntity();
		root.setId(key + "_root");
		root.setKey(key);
		root.setName(new LocaleString(key));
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
		return new AbstractMetadata[] { form, entity };
	}

	@Test
	public void savedFormMetadataIsReadBack() {
		Map<String, Object> result = new MetadataWriter("BillFormModel").save(bill("kdtest_bill", "ftext"));
		assertEquals(result.toString(), Boolean.TRUE, result.get("success"));

		FormMetadata form = (FormMetadata) MetadataDao.readMeta("kdtest_bill", MetaCategory.Form);
		assertEquals("kdtest_bill", form.getKey());
		EntityMetadata entity = (EntityMetadata) MetadataDao.readMeta("kdtest_bill", MetaCategory.Entity);
		assertEquals("ftext", entity.getFieldByKey("kdtest_bill_text0").getFieldName());
		assertEquals("kdtest_bill", MetadataDao.getIdByNumber("kdtest_bill", MetaCategory.Form));
		assertNotNull(MetadataDao.readRuntimeMeta("kdtest_bill", MetaCategory.Entity));
		assertTrue(DB.exitsTable(DBRoute.of("sys.meta"), "tk_kdtest_bill"));
	}

	@Test
	public void metadataWithoutItsParentIsNotRead() {
		new MetadataWriter("BillFormModel").save(bill("kdtest_orphan", "ftext"));
		DB.execute(DBRoute.meta, "update T_META_FORMDESIGN set FPARENTID = ?, FINHERITPATH = ? where FID = ?",
				new Object[] { "kdtest_gone", "kdtest_gone", "kdtest_orphan" });
		try {
			MetadataDao.readMeta("kdtest_orphan", MetaCategory.Form);
			fail();
		} catch (KDException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("父业务对象不存在.MetadataTree"));
		}
	}

	@Test
	public void duplicateColumnStopsTheRuntimeBuild() {
		Map<String, Object> result = new MetadataWriter("BillFormModel").save(bill("kdtest_dup", "fsame", "fsame"));
		assertEquals(Boolean.FALSE, result.get("success"));
		int runtimeRows = DB.query(DBRoute.meta, "select count(*) from T_META_ENTITY where FID = ?",
				new Object[] { "kdtest_dup" }, rs -> rs.next() ? rs.getInt(1) : 0);
		assertEquals(0, runtimeRows);
	}

	@Test
	public void deployedScriptIsExportedAgain() {
		MetadataDao.deployScript("<DeployScript><Scripts><bos_pluginscript><id>kdtest_ks</id><number>KDTEST_KS</number>"
				+ "<classname>kdtest.Plugin</classname></bos_pluginscript></Scripts></DeployScript>", "unit1", "app1");
		DeployFile file = MetadataDao.getScriptDeployFile("kdtest_ks").get(0);
		assertEquals("kdtest_ks.ks", file.getFileName());
		assertTrue(file.getFileContent(), file.getFileContent().contains("kdtest.Plugin"));
		assertTrue(file.getFileContent(), file.getFileContent().contains("app1"));
	}

	@Test
	public void runtimeVersionComparesTheTotalOnly() {
		String bos = BOSRuntime.getVersion();
		assertTrue(MetadataDao.compareRuntimeVersion(bos + ".5.20200101", bos + ".5.20240101"));
		assertTrue(MetadataDao.compareRuntimeVersion(bos + ".4.20240101", bos + ".5.20200101"));
		assertFalse(MetadataDao.compareRuntimeVersion(bos + ".6.20200101", bos + ".5.20240101"));
		assertFalse(MetadataDao.compareRuntimeVersion(bos + ".5.20200101", "1"));
	}
}
