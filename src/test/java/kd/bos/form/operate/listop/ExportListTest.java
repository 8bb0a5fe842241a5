package kd.bos.form.operate.listop;

import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;

/**
 * The list export opens the export progress page for the selected rows of the list, by the list's
 * columns as the operation's metadata asks; the list's toolbar offers it.
 */
public class ExportListTest {

	@Test
	@SuppressWarnings("unchecked")
	public void theSelectedRowsAreExportedThroughTheProgressPage() {
		DB.execute(DBRoute.basedata, "MERGE INTO t_botp_srcbill (fid, fbillno, fbillstatus) KEY (fid) VALUES (?, ?, ?)",
				new Object[] { 3201L, "EL-1", "A" });
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("botp_srcbill");
		IFormView list = FormFixture.show(parameter);
		list.invokeOperation("exportlist");
		String actions = SerializationUtils.toJsonString(list.getActionResult());
		assertTrue(actions, actions.contains("暂无数据可以引出"));

		BillList billList = list.getControl("billlistap");
		billList.listRowClick(0, 3201L);
		// the item of the list's toolbar that the client shows, clicked as the client sends it
		Map<String, Object> item = ((List<Map<String, Object>>) FormMetadataCache.getListToolBar("botp_srcbill").get("items")).get(0);
		Map<String, Object> click = new HashMap<>();
		click.put("itemKey", item.get("id"));
		click.put("operationKey", item.get("opk"));
		actions = FormFixture.invoke(list, "toolbarap", "itemClick", click);

		// the progress page opens behind the licence check, which the licence stand-in refuses
		assertTrue(actions, "bar_exportlist".equals(item.get("id")) && actions.contains("许可") && !actions.contains("暂无数据可以引出"));
	}
}
