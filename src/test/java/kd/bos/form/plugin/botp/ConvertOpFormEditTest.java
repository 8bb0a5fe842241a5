package kd.bos.form.plugin.botp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.entity.botp.runtime.ConvertOpProgressCache;
import kd.bos.entity.botp.runtime.ConvertOpRule;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.operate.botp.PushBigDataExecuter;
import kd.bos.list.ListShowParameter;

/**
 * The push dialog offers the targets and rules the push operation found, and pushes the selected rows.
 */
public class ConvertOpFormEditTest {

	/** A source bill with one row. */
	private static void sourceBill(long id, String billNo) {
		DB.execute(DBRoute.basedata, "MERGE INTO t_botp_srcbill (fid, fbillno, fbillstatus) KEY (fid) VALUES (?, ?, ?)",
				new Object[] { id, billNo, "A" });
		DB.execute(DBRoute.basedata, "MERGE INTO t_botp_srcbill_e (fentryid, fid, fseq, fqty) KEY (fentryid) VALUES (?, ?, ?, ?)",
				new Object[] { id * 10 + 1, id, 1, 2 });
	}

	/** The push dialog of a source bill (with one row), opened from the list of source bills as the push operation opens it. */
	private static IFormView pushDialog(long id, String billNo) {
		sourceBill(id, billNo);
		ListShowParameter listParameter = new ListShowParameter();
		listParameter.setBillFormId("botp_srcbill");
		IFormView list = FormFixture.show(listParameter);

		ConvertOpParameter op = new ConvertOpParameter();
		op.setOpType(ConvertOpType.Push);
		op.setEntityNumber("botp_srcbill");
		ConvertBill bill = new ConvertBill();
		bill.setEntityNumber("botp_tgtbill");
		bill.getRules().add(new ConvertOpRule("botp_srcbill_tgtbill", "源单下推目标单"));
		op.getBills().add(bill);
		op.setSelectedRows(new ListSelectedRowCollection());
		op.getSelectedRows().add(new ListSelectedRow(id));
		return convertDialog(list, op);
	}

	/** The push or draw dialog, opened from the given page with the operation's parameter. */
	private static IFormView convertDialog(IFormView from, ConvertOpParameter op) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("botp_convertop");
		parameter.setParentPageId(from.getPageId());
		parameter.setCustomParam("opparam", SerializationUtils.toJsonString(op));
		return FormFixture.show(parameter);
	}

	@Test
	public void theChosenTargetBillIsMadeAndShown() {
		IFormView dialog = pushDialog(3121L, "CO-1");
		assertEquals("botp_tgtbill", dialog.getModel().getValue("fbill"));

		// the new bill is shown from the list, and the dialog closes
		String actions = FormFixture.invoke(dialog, "btnok", "click");
		assertTrue(actions, actions.contains("\"formId\":\"botp_tgtbill\"") && actions.contains("closeWindow"));
	}

	/**
	 * 下推并保存 pushes in the background and saves the target; its progress page polls the push's task until it ends and
	 * hands the task back to the dialog, which tells what the push made.
	 */
	@Test
	public void pushAndSaveSavesTheTargetAndItsProgressPageHandsBackTheResult() throws InterruptedException {
		IFormView dialog = pushDialog(3122L, "CO-2");
		int before = targetCount();
		// the progress page is shown behind the licence check, which the licence stand-in refuses
		String actions = FormFixture.enter(dialog, "btnok", "click", "pushandsave", "true");
		assertTrue(actions, actions.contains("许可"));
		for (int i = 0; i < 200 && targetCount() == before; i++) {
			Thread.sleep(100);
		}
		assertEquals(before + 1, targetCount());

		// behind it, the page of such a push, which has ended, closes with its task, whose result the dialog tells
		PushArgs args = new PushArgs("botp_srcbill", "botp_tgtbill", Collections.singletonList(new ListSelectedRow(3122L)));
		ConvertOpProgressCache.setConvertArgs(args.getTaskId(), SerializationUtils.toJsonString(args));
		new PushBigDataExecuter(args).run();
		IFormView progress = FormFixture.dialog(dialog, "botp_convertprogress",
				new CloseCallBack(ConvertOpFormEdit.class.getName(), "convertprogress"), Collections.singletonMap("taskid", args.getTaskId()));
		actions = FormFixture.invoke(progress, "progressbarap", "onProgress");
		assertTrue(actions, actions.contains("closeWindow"));
		// the dialog tells how many target bills the push made
		assertTrue(actions, actions.contains("自动生成了1张目标单"));
	}

	/** A draw fills the new target bill from the source row chosen in its list; the source bill it locks is freed with the bill's page. */
	@Test
	public void theSourceBillsADrawLocksAreReleasedWithTheTargetBillPage() {
		sourceBill(3123L, "CO-3");
		BillShowParameter target = new BillShowParameter();
		target.setFormId("botp_tgtbill");
		target.setStatus(OperationStatus.ADDNEW);
		IFormView bill = FormFixture.show(target);
		// the bill's answer to the client keeps its data for the next request
		bill.getActionResult();
		ConvertOpParameter op = new ConvertOpParameter();
		op.setOpType(ConvertOpType.Draw);
		op.setEntityNumber("botp_tgtbill");
		ConvertBill source = new ConvertBill();
		source.setEntityNumber("botp_srcbill");
		ConvertOpRule rule = new ConvertOpRule("botp_srcbill_tgtbill", "源单下推目标单");
		rule.setVisibled(true);
		source.getRules().add(rule);
		op.getBills().add(source);
		op.setTargetBillPageId(bill.getPageId());
		IFormView dialog = convertDialog(bill, op);
		// and the dialog's offers the rule
		assertTrue(String.valueOf(dialog.getActionResult()).contains("botp_srcbill_tgtbill"));
		// the list of source bills that the dialog's OK opens gives back the row chosen in it
		IFormView list = FormFixture.dialog(dialog, ShowFormHelper.createShowListForm("botp_srcbill", true),
				new CloseCallBack(ConvertOpFormEdit.class.getName(), "draw"));
		FormFixture.invoke(list, "billlistap", "listRowClick", 0, 3123);
		String drawn = FormFixture.invoke(list, "btnok", "click");
		assertTrue(drawn, drawn.contains("\"v\":\"CO-3\",\"k\":\"billno\""));
		assertEquals(1, locks(3123L));

		FormFixture.invoke(bill, "", "release", new HashMap<>());
		assertEquals(0, locks(3123L));
	}

	private static int locks(long sourceId) {
		return DB.query(DBRoute.basedata, "SELECT COUNT(*) FROM t_mutex_datalock WHERE fentitykey = ? AND fobjectid = ?",
				new Object[] { "botp_srcbill", String.valueOf(sourceId) }, rs -> rs.next() ? rs.getInt(1) : 0);
	}

	private static int targetCount() {
		return DB.query(DBRoute.basedata, "SELECT COUNT(*) FROM t_botp_tgtbill", rs -> rs.next() ? rs.getInt(1) : 0);
	}
}
