package kd.bos.metadata.botp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.IEntityMetaDataProvider;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.service.operation.OperationServiceImplTest;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Write-back rules are enabled and disabled through operations whose plug-in keeps their status rows.
 */
public class WriteBackRuleOpPlugTest {

	private static BillEntityType rules() {
		BillEntityType type = new BillEntityType("kdtest_wbrule");
		type.setAlias("T_BOTP_WRITEBACKRULE");
		type.setDBRouteKey(DBRoute.meta.getRouteKey());
		type.setDisplayName(new LocaleString("write-back rule"));
		type.registerProperty("id", String.class, null, true).setAlias("fid");
		type.registerProperty("devtype", String.class, null, false).setAlias("ftype");
		type.registerProperty("masterid_id", String.class, null, false).setAlias("fmasterid");
		BasedataProp master = new BasedataProp();
		master.setName("masterid");
		master.setBaseEntityId("kdtest_wbrule");
		master.setComplexType(type);
		master.setRefIdPropName("masterid_id");
		type.registerComplexProperty(master);
		return type;
	}

	private static Map<String, Object> operation(String key) {
		Map<String, Object> op = new HashMap<>();
		op.put("key", key);
		op.put("type", key);
		op.put("name", new LocaleString(key).toMap());
		op.put("validations", new ArrayList<>());
		op.put("plugins", Collections.singletonList(
				Collections.singletonMap("ClassName", WriteBackRuleOpPlug.class.getName())));
		return op;
	}

	@BeforeClass
	public static void setUp() {
		RequestContext.getOrCreate().setUserId("1");
		BillEntityType rules = rules();
		BillEntityType signScheme = OperationServiceImplTest.signScheme();
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_op_signscheme (fid BIGINT PRIMARY KEY, fformnumber VARCHAR(30))");
		PermissionControlType noRights = new PermissionControlType();
		noRights.setControlFunction(false);
		EntityMetadataCache.setProvider((IEntityMetaDataProvider) Proxy.newProxyInstance(
				IEntityMetaDataProvider.class.getClassLoader(), new Class<?>[] { IEntityMetaDataProvider.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getDataEntityType":
						return "kdtest_wbrule".equals(args[0]) ? rules : "sign_scheme".equals(args[0]) ? signScheme : null;
					case "getDataEntityOperate":
						return args.length == 2 ? operation((String) args[1]) : null;
					case "getPermissionControlType":
						return noRights;
					case "getRuntimeMetadataVersion":
						return "1";
					default:
						return null;
					}
				}));
		DB.execute(DBRoute.meta, "INSERT INTO T_BOTP_WRITEBACKRULE (FID, FTYPE, FSOURCEENTITYNUMBER, FTARGETENTITYNUMBER)"
				+ " VALUES ('kdtest_wb1', '1', 'bos_attachment', 'bos_attachment'), ('kdtest_wb2', '1', 'bos_attachment', 'kdtest_gone')");
	}

	@AfterClass
	public static void tearDown() {
		EntityMetadataCache.setProvider(null);
	}

	private static String status(String id) {
		return DB.query(DBRoute.meta, "SELECT FCUSTSTATUS FROM T_BOTP_WRITEBACKRULE_S WHERE FID = ?", new Object[] { id },
				rs -> rs.next() ? rs.getString(1) : null);
	}

	@Test
	public void disableThenEnableKeepsTheRulesStatusRow() {
		OperationResult disabled = OperationServiceHelper.executeOperate("disable", "kdtest_wbrule",
				new Object[] { "kdtest_wb1" }, OperateOption.create());
		assertTrue(String.valueOf(disabled.getAllErrorOrValidateInfo()), disabled.isSuccess());
		assertEquals("2", status("kdtest_wb1"));

		OperationResult enabled = OperationServiceHelper.executeOperate("enable", "kdtest_wbrule",
				new Object[] { "kdtest_wb1" }, OperateOption.create());
				assertTrue(String.valueOf(enabled.getAllErrorOrValidateInfo()), enabled.isSuccess());
		assertEquals("1", status("kdtest_wb1"));

		// a rule whose bill is gone is not enabled
		OperationResult refused = OperationServiceHelper.executeOperate("enable", "kdtest_wbrule",
				new Object[] { "kdtest_wb2" }, OperateOption.create());
		assertTrue(refused.getAllErrorOrValidateInfo().get(0).getMessage().contains("kdtest_gone"));
		assertEquals(null, status("kdtest_wb2"));
	}
}
