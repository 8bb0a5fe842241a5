package kd.bos.service.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityMetadataProvider;
import kd.bos.entity.IEntityMetaDataProvider;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Operations of a test bill run through the operation service, with the validators its operation metadata
 * names.
 */
public class OperationServiceImplTest {

	private static BillEntityType bill;
	private static BasedataEntityType unit;
	private static BillEntityType signScheme;

	private static BillEntityType bill() {
		BillEntityType type = new BillEntityType("op_bill");
		type.setAlias("t_op_bill");
		type.setDBRouteKey(DBRoute.basedata.getRouteKey());
		type.setDisplayName(new LocaleString("op bill"));
		LongProp id = new LongProp();
		id.setName("id");
		id.setAlias("fid");
		id.setPrimaryKey(true);
		type.registerSimpleProperty(id);
		TextProp billno = new TextProp();
		billno.setName("billno");
		billno.setAlias("fbillno");
		billno.setDisplayName(new LocaleString("number"));
		type.registerSimpleProperty(billno);
		type.setBillNo("billno");
		DecimalProp qty = new DecimalProp();
		qty.setName("qty");
		qty.setAlias("fqty");
		qty.setDisplayName(new LocaleString("qty"));
		type.registerSimpleProperty(qty);
		LongProp unit = new LongProp();
		unit.setName("unit");
		unit.setAlias("funitid");
		unit.setDisplayName(new LocaleString("unit"));
		type.registerSimpleProperty(unit);
		return type;
	}

	/** Base data that bills refer to through their unit column. */
	private static BasedataEntityType unit() {
		BasedataEntityType type = new BasedataEntityType("op_unit");
		type.setAlias("t_op_unit");
		type.setDBRouteKey(DBRoute.basedata.getRouteKey());
		type.setDisplayName(new LocaleString("op unit"));
		LongProp id = new LongProp();
		id.setName("id");
		id.setAlias("fid");
		id.setPrimaryKey(true);
		type.registerSimpleProperty(id);
		return type;
	}

	/** The signature schemes of the bills (none here), as the program's metadata serves them. */
	public static BillEntityType signScheme() {
		BillEntityType type = new BillEntityType("sign_scheme");
		type.setAlias("t_op_signscheme");
		type.setDBRouteKey(DBRoute.basedata.getRouteKey());
		type.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		type.registerProperty("formnumber", String.class, null, false).setAlias("fformnumber");
		return type;
	}

	/** A validation of the operation's metadata, as the designer writes it. */
	private static Map<String, Object> validation(String validatorClass, Map<String, Object> settings) {
		Map<String, Object> validation = new HashMap<>(settings);
		validation.put("enabled", Boolean.TRUE);
		validation.put("class", validatorClass);
		validation.put("levelId", "2");
		return validation;
	}

	private static Map<String, Object> saveOperation() {
		List<Map<String, Object>> validations = new ArrayList<>();
		Map<String, Object> condition = new HashMap<>();
		condition.put("description", new LocaleString("qty check").toMap());
		condition.put("express", "qty > 0");
		validations.add(validation("kd.bos.service.operation.validate.ConditionValidator", condition));
		Map<String, Object> regex = new HashMap<>();
		regex.put("description", new LocaleString("number check").toMap());
		regex.put("validateType", "custom");
		regex.put("regex", "^B-\\d+$");
		regex.put("ignoreBlank", Boolean.FALSE);
		List<Map<String, Object>> fields = new ArrayList<>();
		Map<String, Object> field = new HashMap<>();
		field.put("id", "billno");
		fields.add(field);
		regex.put("fields", fields);
		validations.add(validation("kd.bos.service.operation.validate.RegexValidator", regex));
		Map<String, Object> op = new HashMap<>();
		op.put("key", "save");
		op.put("type", "save");
		op.put("name", new LocaleString("save").toMap());
		op.put("validations", validations);
		return op;
	}

	@BeforeClass
	public static void setUp() {
		RequestContext.getOrCreate().setUserId("1");
		bill = bill();
		unit = unit();
		signScheme = signScheme();
		PermissionControlType noRights = new PermissionControlType();
		noRights.setControlFunction(false);
		Map<String, Object> save = saveOperation();
		Map<String, Object> delete = new HashMap<>();
		delete.put("key", "delete");
		delete.put("type", "delete");
		delete.put("name", new LocaleString("delete").toMap());
		delete.put("validations", new ArrayList<>());
		EntityMetadataCache.setProvider((IEntityMetaDataProvider) Proxy.newProxyInstance(
				IEntityMetaDataProvider.class.getClassLoader(), new Class<?>[] { IEntityMetaDataProvider.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getDataEntityType":
						// attachments are kept in the program's own attachment entity
						return "op_bill".equals(args[0]) ? bill : "sign_scheme".equals(args[0]) ? signScheme
								: "op_unit".equals(args[0]) ? unit
								: "bos_attachment".equals(args[0]) ? new EntityMetadataProvider().getDataEntityType("bos_attachment") : null;
					case "getDataEntityOperate":
						return args.length != 2 ? null : "save".equals(args[1]) ? save : "delete".equals(args[1]) ? delete : null;
					case "getPermissionControlType":
						return noRights;
					case "getRuntimeMetadataVersion":
						return "1";
					default:
						return null;
					}
				}));
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_op_signscheme (fid BIGINT PRIMARY KEY, fformnumber VARCHAR(30))");
		DB.execute(DBRoute.basedata,
				"CREATE TABLE IF NOT EXISTS t_op_bill (fid BIGINT PRIMARY KEY, fbillno VARCHAR(30), fqty DECIMAL(19,6), funitid BIGINT)");
	}

	@AfterClass
	public static void tearDown() {
		EntityMetadataCache.setProvider(null);
	}

	private static DynamicObject newBill(String billno, int qty) {
		DynamicObject obj = new DynamicObject(bill);
		obj.set("billno", billno);
		obj.set("qty", new BigDecimal(qty));
		return obj;
	}

	@Test
	public void saveWritesTheBillsItsValidatorsPassAndReportsTheOthers() {
		DynamicObject good = newBill("B-1", 5);
		DynamicObject zeroQty = newBill("B-2", 0);
		DynamicObject badNumber = newBill("X-3", 1);
		OperationResult result = OperationServiceHelper.executeOperate("save", "op_bill",
				new DynamicObject[] { good, zeroQty, badNumber }, OperateOption.create());

		assertFalse(result.isSuccess());
		assertEquals(1, result.getSuccessPkIds().size());
		assertTrue(DB.query(DBRoute.basedata, "SELECT COUNT(*) FROM t_op_bill WHERE fbillno = ?",
				new Object[] { "B-1" }, rs -> rs.next() && rs.getInt(1) == 1));
		List<String> messages = new ArrayList<>();
		result.getAllErrorOrValidateInfo().forEach(info -> messages.add(info.getMessage()));
		assertEquals(messages.toString(), 2, messages.size());
		assertTrue(messages.toString(), messages.get(0).contains("qty check"));
	}

	/** By id: the bill is loaded with the fields the operation checks (its verify org from the base-data service). */
	@Test
	public void deleteRemovesTheSavedBills() {
		DynamicObject obj = newBill("B-9", 9);
		OperationResult saved = OperationServiceHelper.executeOperate("save", "op_bill", new DynamicObject[] { obj },
				OperateOption.create());
		Object id = saved.getSuccessPkIds().get(0);

		OperationResult deleted = OperationServiceHelper.executeOperate("delete", "op_bill", new Object[] { id },
				OperateOption.create());

		assertTrue(String.valueOf(deleted.getAllErrorOrValidateInfo()), deleted.isSuccess());
		assertFalse(DB.query(DBRoute.basedata, "SELECT 1 FROM t_op_bill WHERE fid = ?", new Object[] { id },
				rs -> rs.next()));
	}

	/** Files staged on the page's attachment panel are kept under the new bill's key once it is saved. */
	@Test
	public void saveKeepsTheStagedAttachmentsUnderTheNewBill() {
		String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl("a.txt",
				new ByteArrayInputStream("abc".getBytes(StandardCharsets.UTF_8)), 60);
		Map<String, Object> file = new HashMap<>();
		file.put("uid", "op-att-1");
		file.put("name", "a.txt");
		file.put("size", 3);
		file.put("url", url);
		Map<String, Object> info = new HashMap<>();
		info.put("attachmentpanel", Collections.singletonList(file));
		Map<String, Object> panel = new HashMap<>();
		panel.put("AttachmentInfo", info);
		panel.put("PkId", "0");
		panel.put("AppId", "bos");
		panel.put("FormId", "op_bill");
		OperateOption option = OperateOption.create();
		option.setVariableValue("AttachmentPanel", SerializationUtils.toJsonString(panel));

		OperationResult saved = OperationServiceHelper.executeOperate("save", "op_bill",
				new DynamicObject[] { newBill("B-7", 7) }, option);

		assertTrue(String.valueOf(saved.getAllErrorOrValidateInfo()), saved.isSuccess());
		assertEquals("attachmentpanel", DB.query(DBRoute.basedata,
				"SELECT FATTACHMENTPANEL FROM T_BAS_ATTACHMENT WHERE FINTERID = ? AND FBILLTYPE = ?",
				new Object[] { String.valueOf(saved.getSuccessPkIds().get(0)), "op_bill" },
				rs -> rs.next() ? rs.getString(1) : null));
	}

	/** Base data that a bill still refers to is kept; the rest is deleted. */
	@Test
	public void deleteKeepsTheBaseDataThatABillRefersTo() {
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_op_unit (fid BIGINT PRIMARY KEY)");
		DB.execute(DBRoute.basedata, "INSERT INTO t_op_unit VALUES (71), (72)");
		DB.execute(DBRoute.meta, "INSERT INTO t_meta_mainentityinfo (FID, FTABLENAME, FPKFIELDNAME) VALUES ('op_unit', 't_op_unit', 'fid')");
		DB.execute(DBRoute.meta, "INSERT INTO t_meta_objecttyperef (FID, FObjectTypeId, FTableName, FFieldName, FRefObjectTypeId)"
				+ " VALUES (1901, 'op_bill', 't_op_bill', 'funitid', 'op_unit')");
		DB.execute(DBRoute.meta, "INSERT INTO t_meta_entitydesign (FID, FNumber, fbizappid) VALUES ('op_bill_d', 'op_bill', 'op_app')");
		DB.execute(DBRoute.meta, "INSERT INTO t_meta_bizapp (fid, FDBRoute) VALUES ('op_app', 'basedata')");
		DynamicObject obj = newBill("B-8", 8);
		obj.set("unit", 71L);
		OperationServiceHelper.executeOperate("save", "op_bill", new DynamicObject[] { obj }, OperateOption.create());

		OperationResult result = OperationServiceHelper.executeOperate("delete", "op_unit", new Object[] { 71L, 72L },
				OperateOption.create());

		assertEquals(Collections.singletonList(72L), result.getSuccessPkIds());
		String message = result.getAllErrorOrValidateInfo().get(0).getMessage();
		assertTrue(message, message.contains("op bill") && message.contains("unit"));
		assertTrue(DB.query(DBRoute.basedata, "SELECT 1 FROM t_op_unit WHERE fid = 71", rs -> rs.next()));
	}

	/** A bill deleted by someone else since it was loaded is not saved again. */
	@Test
	public void aBillDeletedMeanwhileIsNotSavedAgain() {
		DynamicObject obj = newBill("B-6", 6);
		Object id = OperationServiceHelper.executeOperate("save", "op_bill", new DynamicObject[] { obj },
				OperateOption.create()).getSuccessPkIds().get(0);
		DB.execute(DBRoute.basedata, "DELETE FROM t_op_bill WHERE fid = ?", new Object[] { id });

		OperationResult again = OperationServiceHelper.executeOperate("save", "op_bill", new DynamicObject[] { obj },
				OperateOption.create());

		assertFalse(again.isSuccess());
		assertTrue(again.getAllErrorOrValidateInfo().get(0).getMessage().contains("数据已不存在"));
		assertFalse(DB.query(DBRoute.basedata, "SELECT 1 FROM t_op_bill WHERE fid = ?", new Object[] { id },
				rs -> rs.next()));
	}
}
