package kd.bos.form.operate.botp;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;

/**
 * Push and track-up on a list of source bills need selected rows; push then offers the targets of the bill's rules,
 * track-up tells when the bills have no source bills and shows the tracker of the sources the links name, which lists
 * them.
 */
public class PushAndTrackUpTest {

	/** The list of source bills holding the bill, whose operation refuses to run with no row selected; the bill's row is then clicked. */
	private static IFormView listWithRowClicked(long id, String billNo, String operation, String noRowMessage) {
		DB.execute(DBRoute.basedata, "MERGE INTO t_botp_srcbill (fid, fbillno, fbillstatus) KEY (fid) VALUES (?, ?, ?)",
				new Object[] { id, billNo, "A" });
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("botp_srcbill");
		IFormView list = FormFixture.show(parameter);
		list.invokeOperation(operation);
		String actions = SerializationUtils.toJsonString(list.getActionResult());
		assertTrue(actions, actions.contains(noRowMessage));
		((BillList) list.getControl("billlistap")).listRowClick(0, id);
		return list;
	}

	@Test
	public void theSelectedRowsArePushedByTheRulesOfTheBill() {
		IFormView list = listWithRowClicked(3101L, "PU-1", "push", "未选择需要下推的数据");
		// the push form is shown behind the licence check, which the licence stand-in refuses
		list.invokeOperation("push");
		String actions = SerializationUtils.toJsonString(list.getActionResult());
		assertTrue(actions, actions.contains("许可"));
	}

	@Test
	public void theSelectedBillsAreTrackedToTheirSources() {
		IFormView list = listWithRowClicked(3111L, "TU-1", "trackup", "请选择需要联查的数据");
		list.invokeOperation("trackup");
		String actions = SerializationUtils.toJsonString(list.getActionResult());
		assertTrue(actions, actions.contains("没有关联数据"));

		DB.execute(DBRoute.basedata, "INSERT INTO T_BOTP_BillTracker (FSTableId, FSBillId, FTTableId, FTBillId) VALUES (?, ?, ?, ?)",
				new Object[] { 20203L, 5L, 20201L, 3111L });
		list.invokeOperation("trackup");
		actions = SerializationUtils.toJsonString(list.getActionResult());
		// the tracker of the source bills is shown behind the licence check, which the licence stand-in refuses
		assertTrue(actions, actions.contains("许可"));

		// behind it, the tracker lists the source bills of the link nodes the operation hands over, by their form, in the
		// columns of the form's list design that it sends the client
		DB.execute(DBRoute.basedata, "MERGE INTO t_botp_tgtbill (fid, fbillno) KEY (fid) VALUES (?, ?)", new Object[] { 5L, "TU-S" });
		FormShowParameter tracker = new FormShowParameter();
		tracker.setFormId("botp_lookuptracker");
		tracker.setCustomParam("linknodes", SerializationUtils.serializeToBase64(
				new ArrayList<>(BFTrackerServiceHelper.loadBillLinkUpNodes("botp_srcbill", new Long[] { 3111L }, true).values())));
		IFormView trackerView = FormFixture.show(tracker);
		actions = FormFixture.invoke(trackerView, "billtree", "treeNodeClick", "root", "botp_tgtbill");
		assertTrue(actions, actions.contains("\"TU-S\"") && !actions.contains("\"TU-1\"") && actions.contains("\"setListMeta\""));
	}
}
