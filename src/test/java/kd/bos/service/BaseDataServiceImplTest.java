package kd.bos.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.IEntityMetaDataProvider;
import kd.bos.entity.property.LongProp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
 * Which rows of a base data an organisation may use, under the control strategy of the base data.
 */
public class BaseDataServiceImplTest {

	private static BasedataEntityType material(String name) {
		BasedataEntityType type = new BasedataEntityType(name);
		type.setAlias("t_" + name);
		type.setDBRouteKey(DBRoute.basedata.getRouteKey());
		for (String prop : new String[] { "id", "createorg" }) {
			LongProp p = new LongProp();
			p.setName(prop);
			p.setAlias("f" + prop);
			p.setPrimaryKey("id".equals(prop));
			type.registerSimpleProperty(p);
		}
		return type;
	}

	@BeforeClass
	public static void setUp() {
		BasedataEntityType assigned = material("bdc_assigned");
		BasedataEntityType shared = material("bdc_shared");
		EntityMetadataCache.setProvider((IEntityMetaDataProvider) Proxy.newProxyInstance(
				IEntityMetaDataProvider.class.getClassLoader(), new Class<?>[] { IEntityMetaDataProvider.class },
				(proxy, method, args) -> "getDataEntityType".equals(method.getName())
						? "bdc_assigned".equals(args[0]) ? assigned : "bdc_shared".equals(args[0]) ? shared : null
						: null));
		for (String table : new String[] { "t_bdc_assigned", "t_bdc_shared" }) {
			DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS " + table + " (fid BIGINT PRIMARY KEY, fcreateorg BIGINT)");
			DB.execute(DBRoute.basedata, "INSERT INTO " + table + " VALUES (1, 100), (2, 200)");
		}
		DB.execute(DBRoute.basedata, "INSERT INTO T_BD_DEFAULTCTRLSTRATEGY VALUES (?, 'bdc_assigned', '1', '01')",
				new Object[] { DB.genGlobalLongId() });
		DB.execute(DBRoute.basedata, "INSERT INTO T_BD_DEFAULTCTRLSTRATEGY VALUES (?, 'bdc_shared', '5', '01')",
				new Object[] { DB.genGlobalLongId() });
	}

	@AfterClass
	public static void tearDown() {
		EntityMetadataCache.setProvider(null);
	}

	private static Set<Object> usable(long orgId) {
		Set<Object> ids = new TreeSet<>();
		for (DynamicObject row : ORM.create().query("bdc_assigned", "id",
				new QFilter[] { BaseDataServiceHelper.getBaseDataFilter("bdc_assigned", orgId) })) {
			ids.add(row.get("id"));
		}
		return ids;
	}

	@Test
	public void anOrganisationUsesWhatItCreatedAndWhatIsAssignedToIt() {
		assertEquals(new TreeSet<>(Arrays.asList(2L)), usable(200));
		assertEquals("createorg", BaseDataServiceHelper.getVerifyOrgPropertyName("bdc_assigned", "audit"));

		BaseDataServiceHelper.batchAssignWithDetail("bdc_assigned", 100L, Arrays.asList(1L), Arrays.asList(200L));
		// org 300 uses neither row, so it cannot hand row 2 on to itself
		BaseDataServiceHelper.batchAssignWithDetail("bdc_assigned", 300L, Arrays.asList(2L), Arrays.asList(300L));

		assertEquals(new TreeSet<>(Arrays.asList(1L, 2L)), usable(200));
		assertEquals(Collections.emptySet(), usable(300));
	}

	@Test
	public void dataSharedByAllOrUnderNoControlIsNotFiltered() {
		assertNull(BaseDataServiceHelper.getBaseDataFilter("bdc_shared", 100L));
		assertNull(BaseDataServiceHelper.getBaseDataFilter("bdc_free", 100L));
		assertNull(BaseDataServiceHelper.getVerifyOrgPropertyName("bdc_free", "audit"));
	}
}
