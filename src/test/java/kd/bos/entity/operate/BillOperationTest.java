package kd.bos.entity.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityMetadataProvider;
import kd.bos.entity.IEntityMetaDataProvider;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormOperateTypes;
import kd.bos.form.IFormMetadataProvide;
import kd.bos.form.IFormView;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.AttachmentPanel;

/**
 * A bill page runs its operations as the program does: the view finds each operation's class through
 * FormOperateTypes by the operation's type, and the class hands the bill to the operation service.
 */
public class BillOperationTest {

	private static BillEntityType bill() {
		BillEntityType type = EntityTypeFixture.bill("eo_bill", "t_eo_bill", "eo bill");
		BillStatusProp status = new BillStatusProp();
		status.setName("billstatus");
		status.setAlias("fbillstatus");
		type.registerSimpleProperty(status);
		type.setBillStatus("billstatus");
		return type;
	}

	/** An operation of the bill's metadata; status operations name the status they set. */
	private static Map<String, Object> operation(String key, String status) {
		Map<String, Object> op = new HashMap<>();
		op.put("key", key);
		op.put("type", key);
		op.put("name", new LocaleString(key).toMap());
		op.put("validations", new ArrayList<>());
		if (status != null) {
			Map<String, Object> parameter = new HashMap<>();
			parameter.put("statusProp", "billstatus");
			parameter.put("value", status);
			op.put("parameter", parameter);
		}
		return op;
	}

	@BeforeClass
	@SuppressWarnings("unchecked")
	public static void setUp() {
		RequestContext.getOrCreate().setUserId("1");
		BillEntityType bill = bill();
		BillEntityType signScheme = new BillEntityType("sign_scheme");
		signScheme.setAlias("t_eo_signscheme");
		signScheme.setDBRouteKey(DBRoute.basedata.getRouteKey());
		signScheme.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		signScheme.registerProperty("formnumber", String.class, null, false).setAlias("fformnumber");
		PermissionControlType noRights = new PermissionControlType();
		noRights.setControlFunction(false);
		Map<String, Map<String, Object>> ops = new HashMap<>();
		ops.put("save", operation("save", "A"));
		Map<String, Object> submit = operation("submit", "B");
		// a warning: the user is asked before a bill numbered EO-W is submitted
		Map<String, Object> warning = new HashMap<>();
		warning.put("enabled", Boolean.TRUE);
		warning.put("class", "kd.bos.service.operation.validate.ConditionValidator");
		warning.put("levelId", "1");
		warning.put("description", new LocaleString("number EO-W").toMap());
		warning.put("express", "billno != 'EO-W'");
		((List<Object>) submit.get("validations")).add(warning);
		ops.put("submit", submit);
		ops.put("unsubmit", operation("unsubmit", "A"));
		ops.put("audit", operation("audit", "C"));
		ops.put("unaudit", operation("unaudit", "A"));
		EntityMetadataCache.setProvider((IEntityMetaDataProvider) Proxy.newProxyInstance(
				IEntityMetaDataProvider.class.getClassLoader(), new Class<?>[] { IEntityMetaDataProvider.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getDataEntityType":
						return "eo_bill".equals(args[0]) ? bill : "sign_scheme".equals(args[0]) ? signScheme
								// attachments are kept in the program's own attachment entity
								: "bos_attachment".equals(args[0]) ? new EntityMetadataProvider().getDataEntityType("bos_attachment") : null;
					case "getDataEntityOperate":
						return args.length == 2 ? ops.get(args[1]) : null;
					case "getPermissionControlType":
						return noRights;
					case "getRuntimeMetadataVersion":
						return "1";
					default:
						return null;
					}
				}));
		FormConfig config = new FormConfig();
		config.setEntityTypeId("eo_bill");
		config.setModelType("BillFormModel");
		config.setAppId("bos");
		// the form's operations are built from their metadata as the form metadata provider builds them
		FormMetadataCache.setFormMetadataProvide((IFormMetadataProvide) Proxy.newProxyInstance(
				IFormMetadataProvide.class.getClassLoader(), new Class<?>[] { IFormMetadataProvide.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getFormConfig":
						return config;
					case "getRootControl":
						FormRoot root = new FormRoot();
						AttachmentPanel panel = new AttachmentPanel();
						panel.setKey("attachmentpanel");
						root.getItems().add(panel);
						return root;
					case "getFormOperation":
						return FormOperateTypes.createFormOperate(new HashMap<>(ops.get(args[1])));
					default:
						return null;
					}
				}));
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_eo_signscheme (fid BIGINT PRIMARY KEY, fformnumber VARCHAR(30))");
		DB.execute(DBRoute.basedata,
				"CREATE TABLE IF NOT EXISTS t_eo_bill (fid BIGINT PRIMARY KEY, fbillno VARCHAR(30), fbillstatus VARCHAR(1))");
	}

	@AfterClass
	public static void tearDown() {
		EntityMetadataCache.setProvider(null);
		FormMetadataCache.setFormMetadataProvide(null);
	}

	private static String status(Object id) {
		return DB.query(DBRoute.basedata, "SELECT fbillstatus FROM t_eo_bill WHERE fid = ?", new Object[] { id },
				rs -> rs.next() ? rs.getString(1) : null);
	}

	@Test
	public void aNewBillIsSavedThenSubmitted() {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("eo_bill");
		parameter.setStatus(OperationStatus.ADDNEW);
		IFormView view = parameter.createViewForWebApi();
		view.getModel().createNewData();
		view.getModel().setValue("billno", "EO-1");

		OperationResult saved = view.invokeOperation("save");

		assertTrue(String.valueOf(saved.getAllErrorOrValidateInfo()), saved.isSuccess());
		Object id = view.getModel().getDataEntity().getPkValue();
		assertEquals(id, saved.getSuccessPkIds().get(0));
		assertEquals("A", status(id));
		assertEquals(id, parameter.getPkId());
		assertEquals(OperationStatus.EDIT, parameter.getStatus());

		view.getModel().setValue("billno", "EO-2");
		assertTrue(view.invokeOperation("submit").isSuccess());
		assertEquals("B", status(id));
		assertEquals("EO-2", DB.query(DBRoute.basedata, "SELECT fbillno FROM t_eo_bill WHERE fid = ?", new Object[] { id },
				rs -> rs.next() ? rs.getString(1) : null));
	}

	/** Status operations of the service layer: withdraw, audit and unaudit move the saved bill's status. */
	@Test
	public void aSubmittedBillIsWithdrawnAuditedAndUnaudited() {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("eo_bill");
		parameter.setStatus(OperationStatus.ADDNEW);
		IFormView view = parameter.createViewForWebApi();
		view.getModel().createNewData();
		view.getModel().setValue("billno", "EO-3");
		assertTrue(view.invokeOperation("submit").isSuccess());
		Object id = view.getModel().getDataEntity().getPkValue();
		assertEquals("B", status(id));

		OperationResult withdrawn = view.invokeOperation("unsubmit");
		assertTrue(String.valueOf(withdrawn.getAllErrorOrValidateInfo()), withdrawn.isSuccess());
		assertEquals("A", status(id));
		assertTrue(view.invokeOperation("audit").isSuccess());
		assertEquals("C", status(id));
		OperationResult unaudited = view.invokeOperation("unaudit");
		assertTrue(String.valueOf(unaudited.getAllErrorOrValidateInfo()), unaudited.isSuccess());
		assertEquals("A", status(id));
	}

	@Test
	public void aWarningOfTheOperationAsksTheUserAndStopsIt() {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("eo_bill");
		parameter.setStatus(OperationStatus.ADDNEW);
		IFormView view = parameter.createViewForWebApi();
		view.getModel().createNewData();
		view.getModel().setValue("billno", "EO-W");
		assertTrue(view.invokeOperation("save").isSuccess());
		view.getActionResult();

		assertFalse(view.invokeOperation("submit").isSuccess());

		assertEquals("A", status(view.getModel().getDataEntity().getPkValue()));
		String actions = SerializationUtils.toJsonString(view.getActionResult());
		assertTrue(actions, actions.contains("showConfirm") && actions.contains("number EO-W"));
	}

	@Test
	public void filesUploadedToTheAttachmentPanelAreKeptWithTheSavedBill() {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("eo_bill");
		parameter.setStatus(OperationStatus.ADDNEW);
		IFormView view = parameter.createViewForWebApi();
		view.getModel().createNewData();
		view.getModel().setValue("billno", "EO-A");
		Map<String, Object> file = new HashMap<>();
		file.put("uid", "eo-att-1");
		file.put("name", "a.txt");
		file.put("size", 3);
		file.put("url", CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl("a.txt",
				new ByteArrayInputStream("abc".getBytes(StandardCharsets.UTF_8)), 60));
		AttachmentPanel panel = view.getControl("attachmentpanel");
		panel.upload(new ArrayList<>(Collections.singletonList(file)));

		OperationResult saved = view.invokeOperation("save");

		assertTrue(String.valueOf(saved.getAllErrorOrValidateInfo()), saved.isSuccess());
		assertEquals("a.txt", DB.query(DBRoute.basedata,
				"SELECT FATTACHMENTNAME FROM T_BAS_ATTACHMENT WHERE FINTERID = ? AND FBILLTYPE = ?",
				new Object[] { String.valueOf(saved.getSuccessPkIds().get(0)), "eo_bill" },
				rs -> rs.next() ? rs.getString(1) : null));
	}
}
