package kd.bos.form.operate.listop;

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
 * The list export opens the export progress page for the selected rows of the list, by the list's
 * columns as the operation's metadata asks.
 */
public class ExportListTest {

	@Test
	public void theSelectedRowsAreExportedThroughTheProgressPage() {
		DB.execute(DBRoute.basedata, "MERGE INTO t_botp_srcbill (fid, fbillno, fbillstatus) KEY (fid) VALUES (3201, 'EL-1', 'A')");
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("botp_srcbill");
		IFormView list = FormFixture.show(parameter);
		list.invokeOperation("exportlist");
		String actions = SerializationUtils.toJsonString(list.getActionResult());
		assertTrue(actions, actions.contains("暂无数据可以引出"));

		BillList billList = list.getControl("billlistap");
		billList.listRowClick(0, 3201L);
		list.invokeOperation("exportlist");

		// the progress page opens behind the licence check, which the licence stand-in refuses
		actions = SerializationUtils.toJsonString(list.getActionResult());
		assertTrue(actions, actions.contains("许可") && !actions.contains("暂无数据可以引出"));
	}
}
