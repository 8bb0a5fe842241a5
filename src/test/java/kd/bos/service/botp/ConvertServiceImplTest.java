package kd.bos.service.botp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.IEntityMetaDataProvider;
import kd.bos.entity.botp.CRBizRuleElement;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.botp.FieldConvertType;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.runtime.ConvertOpProgressCache;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.DrawArgs;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsArgs;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.operate.bizrule.OpBizRule;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.form.operate.botp.PushBigDataExecuter;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.plugin.sample.bill.billconvert.bizcase.BeforeBuildRowConditionSample;
import kd.bos.service.business.datamodel.DrawDataModel;
import kd.bos.service.operation.OperationServiceImplTest;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

/**
 * Push and draw between two test bills through the conversion service, with a rule of the test's own.
 */
public class ConvertServiceImplTest {

	/** The rule's plug-in: marks the target bill's number with the suffix the caller passes. */
	public static class SuffixPlugIn extends AbstractConvertPlugIn {
		@Override
		public void afterConvert(AfterConvertEventArgs e) {
			String suffix = getOption().getVariableValue("cs_suffix", "");
			for (ExtendedDataEntity bill : e.getTargetExtDataEntitySet().FindByEntityKey("cs_tgt")) {
				bill.getDataEntity().set("billno", bill.getDataEntity().getString("billno") + suffix);
			}
		}
	}

	private static BillEntityType src;
	private static BillEntityType tgt;
	private static BillEntityType ruled;
	private static BillEntityType billType;

	public static BillEntityType bill(String name) {
		BillEntityType type = EntityTypeFixture.bill(name, "t_" + name, name);
		EntryType entry = new EntryType();
		entry.setName("entryentity");
		entry.setAlias("t_" + name + "_e");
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

	/** The bill types a target bill may take (none here), as the program's metadata serves them. */
	public static BillEntityType billType() {
		BillEntityType type = new BillEntityType("bos_billtype");
		type.setAlias("t_cs_billtype");
		type.setDBRouteKey(DBRoute.basedata.getRouteKey());
		type.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		for (String field : new String[] { "number", "name", "status", "enable", "isdefault", "billformid" }) {
			type.registerProperty(field, String.class, null, false).setAlias("f" + field);
		}
		return type;
	}

	/** Source bills R-1 (status A) and R-2 (status B), and a rule to the target bill that names the row condition sample. */
	public static BillEntityType rule() {
		RequestContext.getOrCreate().setUserId("1");
		BillEntityType src = bill("rc_src");
		BillStatusProp status = new BillStatusProp();
		status.setName("billstatus");
		status.setAlias("fbillstatus");
		src.registerSimpleProperty(status);
		EntityTypeFixture.register(src);
		BillEntityType tgt = bill("rc_tgt");
		EntityTypeFixture.register(tgt);
		EntityTypeFixture.register(billType());
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_cs_billtype (fid BIGINT PRIMARY KEY, fnumber VARCHAR(30),"
				+ " fname VARCHAR(30), fstatus VARCHAR(1), fenable VARCHAR(1), fisdefault VARCHAR(1), fbillformid VARCHAR(30))");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_rc_src (fid BIGINT PRIMARY KEY, fbillno VARCHAR(30), fbillstatus VARCHAR(1))");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_rc_src_e (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, fqty DECIMAL(19,6))");
		DB.execute(DBRoute.basedata, "MERGE INTO t_rc_src KEY (fid) VALUES (1, 'R-1', 'A'), (2, 'R-2', 'B')");
		DB.execute(DBRoute.basedata, "MERGE INTO t_rc_src_e KEY (fentryid) VALUES (11, 1, 1, 2), (21, 2, 1, 3)");
		ConvertRuleElement rule = new ConvertRuleElement();
		rule.setId("rc_rule");
		rule.setName(new LocaleString("rc rule"));
		rule.setSourceEntityNumber("rc_src");
		rule.setTargetEntityNumber("rc_tgt");
		rule.getLinkEntityPolicy().setSourceEntryKey("entryentity");
		rule.getLinkEntityPolicy().setTargetEntryKey("entryentity");
		CRPlugin plugin = new CRPlugin();
		plugin.setClassName(BeforeBuildRowConditionSample.class.getName());
		rule.getPlugInPolicy().getPlugins().add(plugin);
		ConvertRuleMetadata meta = new ConvertRuleMetadata();
		meta.setId("rc_rule");
		meta.setName(new LocaleString("rc rule"));
		meta.setRuleElement(rule);
		ConvertMetaServiceHelper.save(meta);
		return tgt;
	}

	private static FieldMapItem map(String target, FieldConvertType convertType, String source, String expression) {
		FieldMapItem item = new FieldMapItem();
		item.setTargetFieldKey(target);
		item.setFieldConvertType(convertType);
		item.setSourceFieldKey(source);
		if (expression != null) {
			CRFormula formula = new CRFormula();
			formula.setExpression(expression);
			item.setFormula(formula);
		}
		return item;
	}

	private static Map<String, Object> saveOperation() {
		Map<String, Object> op = new HashMap<>();
		op.put("key", "save");
		op.put("type", "save");
		op.put("name", new LocaleString("save").toMap());
		op.put("validations", new ArrayList<>());
		return op;
	}

	/** A save of the source bill whose business rule pushes and saves the target bill by the test's rule. */
	private static Map<String, Object> autoPushOperation() {
		Map<String, Object> op = saveOperation();
		op.put("key", "autopush");
		Map<String, Object> parameter = new HashMap<>();
		parameter.put("targetBill", "cs_tgt");
		parameter.put("ruleId", "cs_rule");
		parameter.put("afterOperation", "");
		OpBizRule rule = new OpBizRule();
		rule.setKey("cs_autopush");
		rule.setRuleType("AutoPushOpAction");
		rule.setParameter(SerializationUtils.toJsonString(parameter));
		op.put("opbiz", Collections.singletonList(SerializationUtils.toJsonString(rule)));
		return op;
	}

	@BeforeClass
	public static void setUp() {
		RequestContext.getOrCreate().setUserId("1");
		src = bill("cs_src");
		tgt = bill("cs_tgt");
		ruled = bill("cs_ruled");
		billType = billType();
		BillEntityType signScheme = OperationServiceImplTest.signScheme();
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_op_signscheme (fid BIGINT PRIMARY KEY, fformnumber VARCHAR(30))");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_cs_billtype (fid BIGINT PRIMARY KEY, fnumber VARCHAR(30),"
				+ " fname VARCHAR(30), fstatus VARCHAR(1), fenable VARCHAR(1), fisdefault VARCHAR(1), fbillformid VARCHAR(30))");
		EntityMetadataCache.setProvider((IEntityMetaDataProvider) Proxy.newProxyInstance(
				IEntityMetaDataProvider.class.getClassLoader(), new Class<?>[] { IEntityMetaDataProvider.class },
				(proxy, method, args) -> {
					if ("getDataEntityType".equals(method.getName())) {
						return "cs_src".equals(args[0]) ? src : "cs_tgt".equals(args[0]) ? tgt : "cs_ruled".equals(args[0]) ? ruled
								: "sign_scheme".equals(args[0]) ? signScheme : "bos_billtype".equals(args[0]) ? billType : null;
					}
					if ("getDataEntityOperate".equals(method.getName()) && args.length == 2 && "save".equals(args[1])) {
						return saveOperation();
					}
					if ("getDataEntityOperate".equals(method.getName()) && args.length == 2 && "autopush".equals(args[1])) {
						return autoPushOperation();
					}
					return "getRuntimeMetadataVersion".equals(method.getName()) ? "1" : null;
				}));
		for (String name : new String[] { "cs_src", "cs_tgt", "cs_ruled" }) {
			DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_" + name
					+ " (fid BIGINT PRIMARY KEY, fbillno VARCHAR(30))");
			DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_" + name
					+ "_e (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, fqty DECIMAL(19,6))");
		}
		DB.execute(DBRoute.basedata, "INSERT INTO t_cs_src VALUES (1, 'S-1')");
		DB.execute(DBRoute.basedata, "INSERT INTO t_cs_src_e VALUES (11, 1, 1, 2), (12, 1, 2, 3)");

		ConvertRuleElement rule = new ConvertRuleElement();
		rule.setId("cs_rule");
		rule.setName(new LocaleString("cs rule"));
		rule.setSourceEntityNumber("cs_src");
		rule.setTargetEntityNumber("cs_tgt");
		rule.getLinkEntityPolicy().setSourceEntryKey("entryentity");
		rule.getLinkEntityPolicy().setTargetEntryKey("entryentity");
		// the source bill's number, read back through the conversion function GetFieldValue
		rule.getFieldMapPolicy().getFieldMaps().add(map("billno", FieldConvertType.Formula, null,
				"GetFieldValue(\"cs_src\", id, \"billno\") + \"-T\""));
		rule.getFieldMapPolicy().getFieldMaps().add(map("qty", FieldConvertType.Formula, null, "qty * 10"));
		ConvertRuleMetadata meta = new ConvertRuleMetadata();
		meta.setId("cs_rule");
		meta.setName(new LocaleString("cs rule"));
		meta.setRuleElement(rule);
		CRPlugin plugin = new CRPlugin();
		plugin.setClassName(SuffixPlugIn.class.getName());
		rule.getPlugInPolicy().getPlugins().add(plugin);
		ConvertMetaServiceHelper.save(meta);

		// a rule whose business rule computes the target's quantity by a formula
		ConvertRuleElement ruled = new ConvertRuleElement();
		ruled.setId("cs_rule_biz");
		ruled.setName(new LocaleString("cs biz rule"));
		ruled.setSourceEntityNumber("cs_src");
		ruled.setTargetEntityNumber("cs_ruled");
		ruled.getLinkEntityPolicy().setSourceEntryKey("entryentity");
		ruled.getLinkEntityPolicy().setTargetEntryKey("entryentity");
		ruled.getFieldMapPolicy().getFieldMaps().add(map("qty", FieldConvertType.Formula, null, "qty"));
		CRBizRuleElement formula = new CRBizRuleElement();
		formula.setEnabled(true);
		formula.setDescription(new LocaleString("qty plus one"));
		formula.setParameters("{\"ruleType\":\"FormulaAction\",\"Expression\":\"qty = qty + 1\"}");
		ruled.getBizRulePolicy().getActions().add(formula);
		ConvertRuleMetadata ruledMeta = new ConvertRuleMetadata();
		ruledMeta.setId("cs_rule_biz");
		ruledMeta.setName(new LocaleString("cs biz rule"));
		ruledMeta.setRuleElement(ruled);
		ConvertMetaServiceHelper.save(ruledMeta);
	}

	@AfterClass
	public static void tearDown() {
		EntityMetadataCache.setProvider(null);
	}

	@Test
	public void pushMakesATargetBillFromTheSourceRowsByTheRule() {
		List<ListSelectedRow> rows = new ArrayList<>();
		rows.add(new ListSelectedRow(1L));
		ConvertOperationResult result = ConvertServiceHelper.push(new PushArgs("cs_src", "cs_tgt", rows));

		assertTrue(result.getMessage(), result.isSuccess());
		List<DynamicObject> bills = result.loadTargetDataObjects((objs, type) -> {
		}, tgt);
		assertEquals(1, bills.size());
		assertEquals("S-1-T", bills.get(0).getString("billno"));
		assertEquals(0, new BigDecimal("30").compareTo(bills.get(0).getDynamicObjectCollection("entryentity").get(1)
				.getBigDecimal("qty")));
	}

	@Test
	public void theRulesPlugInWorksOnTheTargetBills() {
		List<ListSelectedRow> rows = new ArrayList<>();
		rows.add(new ListSelectedRow(1L));
		PushArgs args = new PushArgs("cs_src", "cs_tgt", rows);
		args.addCustomParam("cs_suffix", "!");

		ConvertOperationResult result = ConvertServiceHelper.push(args);

		assertTrue(result.getMessage(), result.isSuccess());
		assertEquals("S-1-T!", result.loadTargetDataObjects((objs, type) -> {
		}, tgt).get(0).getString("billno"));
	}

	@Test
	public void drawAddsTheSourceRowsToTheOpenTargetBill() {
		DrawDataModel page = new DrawDataModel("cs_tgt", "cs_page", new HashMap<>());
		page.createNewData();
		page.createNewEntryRow("entryentity");
		page.setValue("qty", BigDecimal.ONE, 0);
		page.updateCache();
		List<ListSelectedRow> rows = new ArrayList<>();
		rows.add(new ListSelectedRow(1L));
		DrawArgs args = new DrawArgs("cs_src", "cs_tgt", "cs_rule", rows, "cs_page");
		String json = new ConvertServiceImpl().draw(SerializationUtils.toJsonString(args));
		ConvertOperationResult result = SerializationUtils.fromJsonString(json, ConvertOperationResult.class);

		assertTrue(result.getMessage(), result.isSuccess());
		List<DynamicObject> bills = result.loadTargetDataObjects((objs, type) -> {
		}, tgt);
		assertEquals(1, bills.size());
		List<DynamicObject> entry = bills.get(0).getDynamicObjectCollection("entryentity");
		assertEquals(3, entry.size());
		assertEquals(0, BigDecimal.ONE.compareTo(entry.get(0).getBigDecimal("qty")));
		assertEquals(0, new BigDecimal("30").compareTo(entry.get(2).getBigDecimal("qty")));
	}

	@Test
	public void pushAndSaveStoresTheTargetBill() {
		List<ListSelectedRow> rows = new ArrayList<>();
		rows.add(new ListSelectedRow(1L));
		PushArgs args = new PushArgs("cs_src", "cs_tgt", rows);
		String json = new ConvertServiceImpl().pushAndSave(SerializationUtils.toJsonString(args));
		ConvertOperationResult result = SerializationUtils.fromJsonString(json, ConvertOperationResult.class);

		assertTrue(result.getMessage(), result.isSuccess());
		assertEquals(1, result.getTargetBillIds().size());
		Object id = result.getTargetBillIds().iterator().next();
		assertEquals("S-1-T", DB.query(DBRoute.basedata, "SELECT fbillno FROM t_cs_tgt WHERE fid = ?", new Object[] { id },
				rs -> rs.next() ? rs.getString(1) : null));
		assertEquals(Integer.valueOf(2), DB.query(DBRoute.basedata, "SELECT COUNT(*) FROM t_cs_tgt_e WHERE fid = ?",
				new Object[] { id }, rs -> rs.next() ? rs.getInt(1) : 0));
	}

	@Test
	public void aPushRunAwayFromTheRequestLeavesItsResultInTheProgressCache() {
		List<ListSelectedRow> rows = new ArrayList<>();
		rows.add(new ListSelectedRow(1L));
		PushArgs args = new PushArgs("cs_src", "cs_tgt", rows);
		args.setTaskId("cs_task");

		new PushBigDataExecuter(args).run();

		assertTrue(ConvertOpProgressCache.isFinished("cs_task"));
		assertEquals(1, ConvertOpProgressCache.getCacheOperateResult("cs_task").getTargetBillIds().size());
	}

	@Test
	public void aTargetWithoutMainOrgOffersNoOrgToChoose() {
		List<ListSelectedRow> rows = new ArrayList<>();
		rows.add(new ListSelectedRow(1L));
		GetTargetOptionalOrgsArgs args = new GetTargetOptionalOrgsArgs();
		args.setSourceEntityNumber("cs_src");
		args.setTargetEntityNumber("cs_tgt");
		args.setSelectedRows(rows);
		String json = new ConvertServiceImpl().getTargetOptionalOrgs(SerializationUtils.toJsonString(args));
		GetTargetOptionalOrgsResult result = SerializationUtils.fromJsonString(json, GetTargetOptionalOrgsResult.class);

		assertTrue(result.getMessage(), result.isSuccess());
		assertFalse(result.isHasMainOrg());
		assertFalse(result.isShowTargetOrgCombo());
	}

	@Test
	public void aFormulaBusinessRuleSetsTheTargetField() {
		List<ListSelectedRow> rows = new ArrayList<>();
		rows.add(new ListSelectedRow(1L));
		PushArgs args = new PushArgs("cs_src", "cs_ruled", rows);
		String json = new ConvertServiceImpl().push(SerializationUtils.toJsonString(args));
		ConvertOperationResult result = SerializationUtils.fromJsonString(json, ConvertOperationResult.class);

		assertTrue(result.getMessage(), result.isSuccess());
		List<DynamicObject> entry = result.loadTargetDataObjects((objs, type) -> {
		}, ruled).get(0).getDynamicObjectCollection("entryentity");
		assertEquals(0, new BigDecimal("3").compareTo(entry.get(0).getBigDecimal("qty")));
		assertEquals(0, new BigDecimal("4").compareTo(entry.get(1).getBigDecimal("qty")));
	}

	@Test
	public void theSourceBillsSavePushesAndSavesTheTargetBill() {
		DynamicObject bill = new DynamicObject(src);
		bill.set("billno", "S-AP");
		DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
		row.set("qty", BigDecimal.ONE);
		OperationResult saved = OperationServiceHelper.executeOperate("autopush", "cs_src", new DynamicObject[] { bill },
				OperateOption.create());

		assertTrue(String.valueOf(saved.getAllErrorOrValidateInfo()), saved.isSuccess());
		assertEquals(Integer.valueOf(1), DB.query(DBRoute.basedata, "SELECT COUNT(*) FROM t_cs_tgt WHERE fbillno = ?",
				new Object[] { "S-AP-T" }, rs -> rs.next() ? rs.getInt(1) : 0));
	}
}
