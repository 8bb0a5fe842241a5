package kd.bos.entity.operate.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityMetadataProvider;
import kd.bos.entity.EntryType;
import kd.bos.entity.IEntityMetaDataProvider;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.Operations;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormMetadataProvide;
import kd.bos.form.container.FormRoot;

/**
 * The web API's save, load and delete-entry-rows operations on a test bill.
 */
public class WebApiOperationTest {

	private static BillEntityType bill;
	private static BillEntityType signScheme;

	private static BillEntityType bill() {
		BillEntityType type = EntityTypeFixture.bill("wa_bill", "t_wa_bill", "wa bill");
		EntryType entry = new EntryType();
		entry.setName("entryentity");
		entry.setAlias("t_wa_bill_e");
		LongProp entryId = new LongProp();
		entryId.setName("id");
		entryId.setAlias("fentryid");
		entryId.setPrimaryKey(true);
		entry.registerSimpleProperty(entryId);
		IntegerProp seq = new IntegerProp();
		seq.setName("seq");
		seq.setAlias("fseq");
		entry.registerSimpleProperty(seq);
		DecimalProp qty = new DecimalProp();
		qty.setName("qty");
		qty.setAlias("fqty");
		entry.registerSimpleProperty(qty);
		type.registerCollectionProperty(new EntryProp("entryentity", entry));
		return type;
	}

	/** A platform entity of text fields the operations read (none of its rows exist here), and its table. */
	private static BillEntityType platformEntity(String name, String table, String... fields) {
		BillEntityType type = new BillEntityType(name);
		type.setAlias(table);
		type.setDBRouteKey(DBRoute.basedata.getRouteKey());
		type.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		StringBuilder columns = new StringBuilder("fid BIGINT PRIMARY KEY");
		for (String field : fields) {
			type.registerProperty(field, String.class, null, false).setAlias(field);
			columns.append(", ").append(field).append(" VARCHAR(50)");
		}
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ")");
		return type;
	}

	@BeforeClass
	public static void setUp() {
		RequestContext.getOrCreate().setUserId("1");
		bill = bill();
		signScheme = platformEntity("sign_scheme", "t_wa_signscheme", "formnumber");
		PermissionControlType noRights = new PermissionControlType();
		noRights.setControlFunction(false);
		Map<String, Object> save = new HashMap<>();
		save.put("key", "save");
		save.put("type", "save");
		save.put("name", new LocaleString("save").toMap());
		save.put("validations", new ArrayList<>());
		Operations operations = new Operations();
		operations.setSave("save");
		EntityMetadataCache.setProvider((IEntityMetaDataProvider) Proxy.newProxyInstance(
				IEntityMetaDataProvider.class.getClassLoader(), new Class<?>[] { IEntityMetaDataProvider.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getDataEntityType":
						return "wa_bill".equals(args[0]) ? bill
								: "sign_scheme".equals(args[0]) ? signScheme
										: "bos_attachment".equals(args[0])
												// attachments are kept in the program's own attachment entity
												? new EntityMetadataProvider().getDataEntityType("bos_attachment")
												: null;
					case "getDataEntityOperate":
						return args.length == 2 && "save".equals(args[1]) ? save : null;
					case "getPermissionControlType":
						return noRights;
					case "getDataEntityOperations":
						return operations;
					case "getRuntimeMetadataVersion":
						return "1";
					default:
						return null;
					}
				}));
		FormConfig config = new FormConfig();
		config.setEntityTypeId("wa_bill");
		FormMetadataCache.setFormMetadataProvide((IFormMetadataProvide) Proxy.newProxyInstance(
				IFormMetadataProvide.class.getClassLoader(), new Class<?>[] { IFormMetadataProvide.class },
				(proxy, method, args) -> "getFormConfig".equals(method.getName()) ? config
						: "getRootControl".equals(method.getName()) ? new FormRoot()
								: "getFormOperationApi".equals(method.getName()) ? saveApi((String) args[1])
										: null));
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_wa_bill (fid BIGINT PRIMARY KEY, fbillno VARCHAR(30))");
		DB.execute(DBRoute.basedata,
				"CREATE TABLE IF NOT EXISTS t_wa_bill_e (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, fqty DECIMAL(19,6))");
	}

	@AfterClass
	public static void tearDown() {
		EntityMetadataCache.setProvider(null);
		FormMetadataCache.setFormMetadataProvide(null);
	}

	/** The web API of the save operation, as the form metadata serves it to the importer. */
	private static Save saveApi(String operation) {
		Save save = new Save();
		save.setOperationNumber(operation);
		return save;
	}

	private static <T extends OperationApi> T api(T api, String operation, Map<String, Object> request) {
		api.initialize("wa_bill", request);
		api.setOperationNumber(operation);
		return api;
	}

	private static JSONObject bill(String billno, int... qtys) {
		JSONObject data = new JSONObject();
		data.put("billno", billno);
		JSONArray rows = new JSONArray();
		for (int qty : qtys) {
			JSONObject row = new JSONObject();
			row.put("qty", qty);
			rows.add(row);
		}
		data.put("entryentity", rows);
		return data;
	}

	private static Object save(JSONObject data) {
		Map<String, Object> request = new HashMap<>();
		request.put("data", data);
		ApiResult result = api(new Save(), "save", request).execute();
		assertTrue(result.getMessage(), result.getSuccess());
		return ((OperationResult) result.getData()).getSuccessPkIds().get(0);
	}

	private static DynamicObject load(Object id) {
		Map<String, Object> request = new HashMap<>();
		request.put("id", id);
		ApiResult result = api(new Load(), "load", request).execute();
		assertTrue(result.getMessage(), result.getSuccess());
		return (DynamicObject) result.getData();
	}

	@Test
	public void savedDataLoadsBack() {
		Object id = save(bill("W-1", 2, 3));

		DynamicObject loaded = load(id);
		assertEquals("W-1", loaded.getString("billno"));
		List<DynamicObject> rows = loaded.getDynamicObjectCollection("entryentity");
		assertEquals(2, rows.size());
		assertEquals(0, new BigDecimal(3).compareTo(rows.get(1).getBigDecimal("qty")));
	}

	@Test
	public void deleteEntryRowsRemovesTheNamedRowsAndSaves() {
		Object id = save(bill("W-2", 1, 2, 3));
		Object middle = load(id).getDynamicObjectCollection("entryentity").get(1).getPkValue();
		Map<String, Object> data = new HashMap<>();
		data.put("id", id);
		JSONArray rows = new JSONArray();
		JSONObject row = new JSONObject();
		row.put("id", middle);
		rows.add(row);
		data.put("entryentity", rows);
		Map<String, Object> request = new HashMap<>();
		request.put("data", data);
		request.put("entryName", "entryentity");

		ApiResult result = api(new DeleteEntryRows(), "deleteentry", request).execute();

		assertTrue(result.getMessage(), result.getSuccess());
		List<DynamicObject> left = load(id).getDynamicObjectCollection("entryentity");
		assertEquals(2, left.size());
		assertFalse(String.valueOf(middle).equals(String.valueOf(left.get(1).getPkValue())));
	}

	@Test
	public void aValueThatCannotBeConvertedFailsTheBillByRow() {
		JSONObject data = bill("W-3", 1);
		data.getJSONArray("entryentity").getJSONObject(0).put("qty", "not a number");
		Map<String, Object> request = new HashMap<>();
		request.put("data", data);

		ApiResult result = api(new Save(), "save", request).execute();

		assertFalse(result.getMessage(), result.getSuccess());
		// the message of the entry row (row 1; the bill itself is row 0)
		Map<?, ?> convertResult = (Map<?, ?>) ((Map<?, ?>) result.getData()).get("convertresult");
		assertEquals(convertResult.toString(), 1, convertResult.size());
		assertEquals("1", String.valueOf(convertResult.keySet().iterator().next()));
	}
}
