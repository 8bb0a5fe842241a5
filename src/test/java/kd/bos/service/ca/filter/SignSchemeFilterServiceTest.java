package kd.bos.service.ca.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.EntryType;
import kd.bos.entity.IEntityMetaDataProvider;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * A bill whose signature scheme signs its save is signed only behind the licence of the signature feature.
 */
public class SignSchemeFilterServiceTest {

	private static BillEntityType type(String name, String table) {
		BillEntityType type = new BillEntityType(name);
		type.setAlias(table);
		type.setDBRouteKey(DBRoute.basedata.getRouteKey());
		type.setDisplayName(new LocaleString(name));
		LongProp id = new LongProp();
		id.setName("id");
		id.setAlias("fid");
		id.setPrimaryKey(true);
		type.registerSimpleProperty(id);
		return type;
	}

	private static void text(DynamicObjectType type, String name) {
		TextProp prop = new TextProp();
		prop.setName(name);
		prop.setAlias("f" + name);
		type.registerSimpleProperty(prop);
	}

	@BeforeClass
	public static void setUp() {
		RequestContext.getOrCreate().setUserId("1");
		BillEntityType bill = type("sg_bill", "t_sg_bill");
		text(bill, "billno");
		bill.setBillNo("billno");
		BillEntityType scheme = type("sign_scheme", "t_sg_signscheme");
		for (String field : new String[] { "formnumber", "signfield", "signoperate", "verifyoperate" }) {
			text(scheme, field);
		}
		EntryType filters = new EntryType();
		filters.setName("filterentry");
		filters.setAlias("t_sg_signfilter");
		LongProp filterId = new LongProp();
		filterId.setName("id");
		filterId.setAlias("fentryid");
		filterId.setPrimaryKey(true);
		filters.registerSimpleProperty(filterId);
		scheme.registerCollectionProperty(new EntryProp("filterentry", filters));
		PermissionControlType noRights = new PermissionControlType();
		noRights.setControlFunction(false);
		Map<String, Object> save = new HashMap<>();
		save.put("key", "save");
		save.put("type", "save");
		save.put("name", new LocaleString("save").toMap());
		save.put("validations", new ArrayList<>());
		EntityMetadataCache.setProvider((IEntityMetaDataProvider) Proxy.newProxyInstance(
				IEntityMetaDataProvider.class.getClassLoader(), new Class<?>[] { IEntityMetaDataProvider.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getDataEntityType":
						return "sg_bill".equals(args[0]) ? bill : "sign_scheme".equals(args[0]) ? scheme : null;
					case "getDataEntityOperate":
						return args.length == 2 && "save".equals(args[1]) ? save : null;
					case "getPermissionControlType":
						return noRights;
					case "getRuntimeMetadataVersion":
						return "1";
					default:
						return null;
					}
				}));
		// other tests' signature scheme types may already be in the metadata cache
		EntityTypeFixture.register(scheme);
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_sg_bill (fid BIGINT PRIMARY KEY, fbillno VARCHAR(30))");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_sg_signscheme (fid BIGINT PRIMARY KEY, fformnumber VARCHAR(30),"
				+ " fsignfield VARCHAR(200), fsignoperate VARCHAR(30), fverifyoperate VARCHAR(30))");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_sg_signfilter (fentryid BIGINT PRIMARY KEY, fid BIGINT)");
		DB.execute(DBRoute.basedata, "INSERT INTO t_sg_signscheme VALUES (1, 'sg_bill', '[]', 'save', '')");
	}

	@AfterClass
	public static void tearDown() {
		EntityMetadataCache.setProvider(null);
	}

	@Test
	public void aSaveToSignIsRefusedWithoutTheSignatureLicence() {
		DynamicObject obj = new DynamicObject(EntityMetadataCache.getDataEntityType("sg_bill"));
		obj.set("billno", "SG-1");
		OperationResult result = OperationServiceHelper.executeOperate("save", "sg_bill", new DynamicObject[] { obj },
				OperateOption.create());

		assertFalse(result.isSuccess());
		assertEquals("没有可用的许可。", result.getMessage());
		assertFalse(DB.query(DBRoute.basedata, "SELECT 1 FROM t_sg_bill WHERE fbillno = 'SG-1'", rs -> rs.next()));
	}
}
