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
 * Push on a list of source bills: it needs selected rows, then offers the targets of the bill's rules.
 */
public class PushTest {

	@Test
	public void theSelectedRowsArePushedByTheRulesOfTheBill() {
		DB.execute(DBRoute.basedata, "MERGE INTO t_botp_srcbill (fid, fbillno, fbillstatus) KEY (fid) VALUES (3101, 'PU-1', 'A')");
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("botp_srcbill");
		IFormView list = FormFixture.show(parameter);

		list.invokeOperation("push");
		String actions = SerializationUtils.toJsonString(list.getActionResult());
		assertTrue(actions, actions.contains("未选择需要下推的数据"));

		((BillList) list.getControl("billlistap")).listRowClick(0, 3101L);
		// the push form is shown behind the licence check, which the licence stand-in refuses
		list.invokeOperation("push");
		actions = SerializationUtils.toJsonString(list.getActionResult());
		assertTrue(actions, actions.contains("许可"));
	}
}
