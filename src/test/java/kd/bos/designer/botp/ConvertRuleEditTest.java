package kd.bos.designer.botp;

import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.botp.CRValByConditions;
import kd.bos.entity.botp.CheckPoint;
import kd.bos.entity.botp.CheckResult;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.formula.platform.builder.FormulaPlatDesignPlugin;
import kd.bos.form.ShowFormHelper;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.metadata.botp.ConvertRuleTemplate;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

public class ConvertRuleEditTest {

	private static int rules() {
		return DB.query(DBRoute.meta, "SELECT count(*) FROM T_BOTP_CONVERTRULE WHERE FSOURCEENTITYNUMBER = ? AND FTARGETENTITYNUMBER = ?",
				new Object[] { "bos_watermark", "bas_uitheme" }, rs -> rs.next() ? rs.getInt(1) : -1);
	}

	@Test
	public void aNewRuleAddedToTheTreeIsSavedWithTheOthers() {
		// the rules of two bills that have none yet, changed by the administrator, who may design rules
		IFormView view = FormFixture.dialog("bos_list", "botp_convertrule", params("SourceBill", "bos_watermark",
				"TargetBill", "bas_uitheme", "checkRightAppId", "bpm"));
		assertEquals("the blank rule made for them is saved", 1, rules());
		RequestContext.get().setUserId("100");
		Toolbar bar = view.getControl("tbar_main");

		// disabled rules are saved unchecked, before their fields are mapped
		view.getModel().setValue("fenabled", false);
		bar.itemClick(params("itemKey", "btnnewrule"));
		view.getModel().setValue("fname", "cr rule");
		view.getModel().setValue("fenabled", false);
		bar.itemClick(params("itemKey", "btnsave"));

		String actions = view.getActionResult().toString();
		assertTrue(actions, actions.contains("保存成功"));
		assertEquals(2, rules());
	}

	/** The target bill pushed from the sample source bill 16321 by the sample rule without links. */
	private static DynamicObject pushWithoutLinks() {
		PushArgs args = new PushArgs("demo_bill1", "demo_bill2", Collections.singletonList(new ListSelectedRow(16321L)));
		args.setRuleId("demo_convert_nolink");
		return ConvertServiceHelper.push(args).loadTargetDataObjects((objs, type) -> {
		}, EntityMetadataCache.getDataEntityType("demo_bill2")).get(0);
	}

	@Test
	public void aShippedRuleChangedInTheDesignerIsSavedWholeAndTheNextPushUsesIt() {
		RequestContext.getOrCreate().setUserId("100");
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1 (fid, fbillno, fbillstatus, famount) KEY (fid) VALUES (?, ?, ?, ?)",
				new Object[] { 16321, "CR-1", "A", 5 });
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1_e (fentryid, fid, fseq, fqty) KEY (fentryid) VALUES (?, ?, ?, ?)",
				new Object[] { 163211, 16321, 1, 2 });
		assertEquals("CR-1-T", pushWithoutLinks().getString("billno"));
		ConvertRuleMetadata shipped = ConvertMetaServiceHelper.loadMeta("demo_convert_nolink", false);
		IFormView view = FormFixture.dialog("bos_list", "botp_convertrule", params("SourceBill", "demo_bill1",
				"TargetBill", "demo_bill2", "ruleId", "demo_convert_nolink", "checkRightAppId", "bpm"));
		RequestContext.get().setUserId("100");
		try {
			// its business rule, which numbers the target after its source, switched off
			view.getModel().setValue("br_enabled", false, 0);
			((Toolbar) view.getControl("tbar_main")).itemClick(params("itemKey", "btnsave"));
			String actions = view.getActionResult().toString();
			assertTrue(actions, actions.contains("保存成功"));
			assertEquals("demo_convert_nolink", DB.query(DBRoute.meta, "SELECT FNUMBER FROM T_BOTP_CONVERTRULE WHERE FID = ?",
					new Object[] { "demo_convert_nolink" },
					rs -> rs.next() ? rs.getString(1) : null));

			DynamicObject bill = pushWithoutLinks();
			assertEquals("", bill.getString("billno"));
			assertEquals("the field mappings are kept", "CR-1", bill.getString("srcbillno"));
			assertEquals("demo_bill1", bill.getString("srcbilltype"));
		} finally {
			ConvertMetaServiceHelper.save(shipped);
		}
	}

	/** 002's sample rule, which links the target's rows to the source rows, saves enabled: its target has their link set. */
	@Test
	public void theSampleRuleThatLinksSavesEnabled() {
		RequestContext.getOrCreate().setUserId("100");
		ConvertRuleMetadata shipped = ConvertMetaServiceHelper.loadMeta("botp_srcbill_tgtbill", false);
		IFormView view = FormFixture.dialog("bos_list", "botp_convertrule", params("SourceBill", "botp_srcbill",
				"TargetBill", "botp_tgtbill", "ruleId", "botp_srcbill_tgtbill", "checkRightAppId", "bpm"));
		RequestContext.get().setUserId("100");
		((Toolbar) view.getControl("tbar_main")).itemClick(params("itemKey", "btnsave"));
		String actions = view.getActionResult().toString();
		ConvertMetaServiceHelper.save(shipped);
		assertTrue(actions, actions.contains("保存成功"));
	}

	/**
	 * A rule saved in the designer between the source bill and a bill with a main org, which gets the org picked for
	 * it (a constant): push-and-save makes the target and saves it in that org.
	 */
	@Test
	public void aRuleToABillWithAMainOrgPushesAndSavesTheTargetInItsOrg() {
		RequestContext.getOrCreate().setUserId("100");
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1 (fid, fbillno, fbillstatus) KEY (fid) VALUES (?, ?, ?)",
				new Object[] { 16331L, "CR-2", "A" });
		IFormView view = FormFixture.dialog("bos_list", "botp_convertrule", params("SourceBill", "demo_bill1",
				"TargetBill", "bos_controlsample", "checkRightAppId", "bpm"));
		RequestContext.get().setUserId("100");
		try {
			IDataModel model = view.getModel();
			model.setValue("flinkrecord", false); // the target keeps no links
			int row = 0;
			while (!"org".equals(model.getValue("ftargetfield", row))) {
				row++;
			}
			model.setValue("fconverttype", "3", row);
			model.setEntryCurrentRowIndex("fieldmappolicy", row);
			// the org clicked in the org list that the row's value opens, and its OK
			ListShowParameter orgs = ShowFormHelper.createShowListForm("bos_org", false);
			IFormView list = FormFixture.dialog(view, orgs, new CloseCallBack(ConvertRuleEdit.class.getName(), "ffieldformuladesc"));
			((BillList) list.getControl("billlistap")).listRowClick(0, 100000L);
			((Button) list.getControl("btnok")).click();
			((Toolbar) view.getControl("tbar_main")).itemClick(params("itemKey", "btnsave"));
			String actions = view.getActionResult().toString();
			assertTrue(actions, actions.contains("保存成功"));

			ConvertOperationResult result = ConvertServiceHelper.pushAndSave(new PushArgs("demo_bill1", "bos_controlsample",
					Collections.singletonList(new ListSelectedRow(16331L))));
			assertTrue(result.getMessage(), result.isSuccess());
			assertEquals(Long.valueOf(100000L), DB.query(DBRoute.basedata, "SELECT forgid FROM t_bos_controlsample WHERE fid = ?",
					new Object[] { result.getTargetBillIds().iterator().next() }, rs -> rs.next() ? rs.getLong(1) : null));
		} finally {
			ConvertMetaServiceHelper.delete("demo_bill1", "bos_controlsample");
		}
	}

	private static CloseCallBack toRule(String actionId) {
		return new CloseCallBack(ConvertRuleEdit.class.getName(), actionId);
	}

	/**
	 * The rule's formula, run condition and value by condition come back from their dialogs as the designer opens them:
	 * the formula made in the formula designer, where the source bill's fields are the variables, and described by
	 * their captions; the condition a filter and an expression; a value by condition a row a condition; the rule saves them.
	 */
	@Test
	public void aFormulaAConditionAndAValueByConditionReturnToTheRule() {
		RequestContext.getOrCreate().setUserId("100");
		IFormView view = FormFixture.dialog("bos_list", "botp_convertrule", params("SourceBill", "demo_bill1",
				"TargetBill", "demo_bill2", "ruleId", "demo_convert", "checkRightAppId", "bpm"));
		view.getControl("frunconditiondesc").click(); // its target's link set has a write-back plug-in
		String opened = view.getActionResult().toString();
		assertTrue(opened, opened.contains("没有可用的许可")); // the condition dialog, behind the licence
		String fields = SerializationUtils.toJsonString(EntityParseHelper.buildBillTreeNodes(
				new BillTreeBuildParameter(EntityMetadataCache.getDataEntityType("demo_bill1"))));
		view.getModel().setValue("fconverttype", "1", 2); // the quantity's row, by a formula
		view.getModel().setEntryCurrentRowIndex("fieldmappolicy", 2);
		IFormView formula = FormFixture.dialog(view, "botp_formula", toRule("ffieldformuladesc"), params("formula", "{}",
				"entitynumber", "demo_bill1", "treenodes", fields));
		IFormView designer = FormFixture.dialog(formula, FormulaPlatDesignPlugin.FormId_FormulaPlatDesign,
				new CloseCallBack(FormulaEdit.class.getName(), "expression"), params(FormulaPlatDesignPlugin.CustParam_FormulaDesignerParameter,
						"{\"varInfos\":[{\"varName\":\"qty\",\"varAlias\":\"数量\"}]}"));
		designer.getModel().setValue("aliastext", "数量*2");
		((Button) designer.getControl("btn_ok")).click();
		((Button) FormFixture.current(formula).getControl("btnok")).click();
		IDataModel model = FormFixture.current(view).getModel();
		assertEquals("数量*2", model.getValue("ffieldformuladesc", 2));
		assertEquals("qty*2", SerializationUtils.fromJsonString((String) model.getValue("ffieldformula", 2), CRFormula.class).getExpression());

		IFormView condition = FormFixture.dialog(view, "botp_condition", toRule("frunconditiondesc"), params("entitynumber",
				"demo_bill1", "onlyheadfield", "true", "treenodes", fields));
		condition.getModel().setValue("expression", "billstatus=='C'");
		FormFixture.post(condition, params("filtergrid", params("filterRow", Collections.singletonList(params("fieldName", "billno",
				"compareType", "67", "value", Collections.singletonList(params("value", "A1")))))), "btnok", "click");
		assertEquals("(单据编号 等于 A1) and (单据状态=='C')", FormFixture.current(view).getModel().getValue("frunconditiondesc"));

		// a value by condition: its row's condition is edited in the condition dialog
		view = FormFixture.current(view);
		view.getModel().setValue("fconverttype", "2", 2);
		view.getModel().setEntryCurrentRowIndex("fieldmappolicy", 2);
		IFormView values = FormFixture.dialog(view, GetValByConditionEdit.FormId_ValByCondition, toRule("ffieldformuladesc"),
				params("crvalbyconditions", "{}", "entitynumber", "demo_bill1", "treenodes", fields));
		values.getModel().createNewEntryRow("conditions");
		values.getModel().setEntryCurrentRowIndex("conditions", 0);
		IFormView row = FormFixture.dialog(values, "botp_condition", new CloseCallBack(GetValByConditionEdit.class.getName(), "condition"),
				params("entitynumber", "demo_bill1", "treenodes", fields));
		row.getModel().setValue("expression", "qty");
		((Button) row.getControl("btnok")).click();
		((Button) FormFixture.current(values).getControl("btnok")).click();
		model = FormFixture.current(view).getModel();
		assertEquals("数量", model.getValue("ffieldformuladesc", 2));
		assertEquals("qty", SerializationUtils.fromJsonString((String) model.getValue("ffieldformula", 2), CRValByConditions.class)
				.getConditions().get(0).getExpression());
		ConvertRuleMetadata shipped = ConvertMetaServiceHelper.loadMeta("demo_convert", false);
		view = FormFixture.current(view);
		RequestContext.get().setUserId("100");
		((Toolbar) view.getControl("tbar_main")).itemClick(params("itemKey", "btnsave")); // the filter's row too
		String actions = view.getActionResult().toString();
		ConvertMetaServiceHelper.save(shipped);
		assertTrue(actions, actions.contains("保存成功"));
	}

	/**
	 * The rule's XML, a business rule (which needs a description) and a combo's item as a constant come back to the rule
	 * from their dialogs; a formula on a field the source bill lacks fails the check on save, whose report lists it.
	 */
	@Test
	public void theXmlABusinessRuleAndAConstantReturnToTheRuleAndAFailedCheckIsReported() {
		RequestContext.getOrCreate().setUserId("100");
		IFormView view = FormFixture.dialog("bos_list", "botp_convertrule", params("SourceBill", "demo_bill1",
				"TargetBill", "demo_bill2", "ruleId", "demo_convert_nolink", "checkRightAppId", "bpm"));
		ConvertRuleMetadata rule = ConvertMetaServiceHelper.loadMeta("demo_convert_nolink", false);
		String xml = new ConvertRuleTemplate().buildDiffXml(rule, null, false);
		IFormView xmlView = FormFixture.dialog(view, "botp_convertrulexml", toRule("botp_convertrulexml"), params("xml", xml));
		xmlView.getModel().setValue("xml", xml.replace("示例源单下推示例目标单（不关联）", "改名的规则"));
		((Button) xmlView.getControl("btnok")).click();
		assertEquals("改名的规则", FormFixture.current(view).getModel().getValue("fname"));

		IFormView bizRule = FormFixture.dialog(view, "botp_updatedataservice", toRule("btnaddaction"), params("crbizruleelement", "",
				"targetentitynumber", "demo_bill2"));
		bizRule.getModel().setValue("expression", "billno = 'T'");
		((Button) bizRule.getControl("btnok")).click();
		String actions = bizRule.getActionResult().toString();
		assertTrue(actions, actions.contains("请填写描述和赋值公式") && !actions.contains("closeWindow"));
		bizRule.getModel().setValue("description", "编号");
		((Button) bizRule.getControl("btnok")).click();
		view = FormFixture.current(view);
		assertEquals("编号", view.getModel().getValue("br_bizruledesc", 1));

		view.getModel().setValue("fconverttype", "3", 1); // the bill status, a constant
		view.getModel().setEntryCurrentRowIndex("fieldmappolicy", 1);
		IFormView combo = FormFixture.dialog(view, "ide_comboitemsselect", toRule("ffieldformuladesc"), params("comboProp",
				Arrays.asList(params("Value", "A", "Name", "暂存"), params("Value", "C", "Name", "已审核"))));
		((EntryGrid) combo.getControl("items")).entryRowClick(1);
		((Button) combo.getControl("btnok")).click();
		view = FormFixture.current(view);
		assertEquals("已审核", view.getModel().getValue("ffieldformuladesc", 1));

		view.getModel().setValue("ffieldformula", "{\"expression\":\"nosuch * 2\"}", 3); // the org's formula
		RequestContext.get().setUserId("100"); // the administrator, who may save rules
		((Toolbar) view.getControl("tbar_main")).itemClick(params("itemKey", "btnsave"));
		actions = view.getActionResult().toString();
		assertTrue(actions, !actions.contains("保存成功") && actions.contains("没有可用的许可")); // the report, behind the licence
		new GetRuleHelper(view, null).getRule(rule.getRuleElement());
		CheckResult result = new CheckResult();
		rule.getRuleElement().check(new CheckPoint(null, ""), result);
		IFormView report = FormFixture.dialog(view, "botp_rulecheckreport", toRule("report"), params("checkresult",
				SerializationUtils.toJsonString(result)));
		assertEquals("公式中的字段[nosuch]已不存在", report.getModel().getValue("message", 0));
	}
}
