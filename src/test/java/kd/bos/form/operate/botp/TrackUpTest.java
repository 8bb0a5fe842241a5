package kd.bos.form.operate.botp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;

/**
 * Tracking up from a list of bills needs selected rows, tells when they have no source bills, and
 * shows the tracker of the sources the links name.
 */
public class TrackUpTest {

	@Test
	public void theSelectedBillsAreTrackedToTheirSources() {
		DB.execute(DBRoute.basedata, "MERGE INTO t_botp_srcbill (fid, fbillno, fbillstatus) KEY (fid) VALUES (3111, 'TU-1', 'A')");
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("botp_srcbill");
		IFormView list = FormFixture.show(parameter);

		list.invokeOperation("trackup");
		String actions = SerializationUtils.toJsonString(list.getActionResult());
		assertTrue(actions, actions.contains("请选择需要联查的数据"));

		((BillList) list.getControl("billlistap")).listRowClick(0, 3111L);
		list.invokeOperation("trackup");
		actions = SerializationUtils.toJsonString(list.getActionResult());
		assertTrue(actions, actions.contains("没有关联数据"));

		DB.execute(DBRoute.basedata, "INSERT INTO T_BOTP_BillTracker (FSTableId, FSBillId, FTTableId, FTBillId) VALUES (20203, 5, 20201, 3111)");
		list.invokeOperation("trackup");
		actions = SerializationUtils.toJsonString(list.getActionResult());
		// the tracker of the source bills is shown behind the licence check, which the licence stand-in refuses
		assertTrue(actions, actions.contains("许可"));
	}
}
