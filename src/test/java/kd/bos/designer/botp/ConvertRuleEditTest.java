package kd.bos.designer.botp;

import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Toolbar;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.botp.ConvertRuleMetadata;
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
			// the org picked in the org list that the row's value opens
			ListShowParameter orgs = ShowFormHelper.createShowListForm("bos_org", false);
			orgs.setLookUp(true);
			orgs.setParentPageId(view.getPageId());
			orgs.setCloseCallBack(new CloseCallBack(ConvertRuleEdit.class.getName(), "ffieldformuladesc"));
			IFormView list = FormFixture.show(orgs);
			((BillList) list.getControl("billlistap")).setSelectedRows(Collections.singletonList(100000L));
			list.invokeOperation("returndata");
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
}
