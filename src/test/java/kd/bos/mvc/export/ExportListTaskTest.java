package kd.bos.mvc.export;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mservice.query.QueryServiceImpl;
import kd.bos.mvc.SessionManager;
import kd.bos.schedule.api.TaskInfo;

/**
 * The export progress page dispatches the export of the shipped list of the conversion's source bill by its task
 * class name: the task puts the list's columns and its selected rows under an export id, where the download
 * (QueryService) reads them.
 */
public class ExportListTaskTest {

	@BeforeClass
	public static void setUp() {
		RequestContext.getOrCreate().setUserId("1");
		DB.execute(DBRoute.basedata, "MERGE INTO t_botp_srcbill (fid, fbillno, fbillstatus) KEY (fid)"
				+ " VALUES (4481, 'EX-1', 'A'), (4482, 'EX-2', 'B')");
	}

	/** Opens the list of the source bills as a page of the current session, its two rows selected; its page id. */
	public static String openList() {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("botp_srcbill");
		parameter.createClientConfig(new HashMap<>());
		IPageCache pageCache = SessionManager.getCurrent().getPageCache(parameter.getPageId());
		pageCache.put(FormShowParameter.class.getSimpleName(), parameter.toString());
		pageCache.saveChanges();
		BillList list = SessionManager.getCurrent().getView(parameter.getPageId()).getControl("billlistap");
		list.setSelectedRows(Arrays.asList(4481L, 4482L));
		SessionManager.getCurrent().commitCache();
		return parameter.getPageId();
	}

	/** Runs the export of the open list as its progress page dispatches it; the task once ended. */
	public static TaskInfo exportList(String pageId) throws InterruptedException {
		return ReportExportDataTaskTest.export("kd.bos.mvc.export.ExportListTask", pageId, "botp_srcbill");
	}

	@Test
	public void theListExportHandsTheListsColumnsAndRowsToTheDownload() throws InterruptedException {
		TaskInfo task = exportList(openList());

		assertEquals(TaskInfo.STATUS_COMPLETED, task.getStatus());
		JSONObject data = JSON.parseObject(task.getData());
		assertEquals(2, data.getIntValue("total"));
		String url = data.getString("downloadurl");
		String exportId = url.replaceAll(".*exportid=([0-9a-f]+).*", "$1");
		JSONObject export = JSON.parseObject(new QueryServiceImpl().getExportDataByList(exportId, "botp_srcbill", true, 0, 10));
		assertEquals("单据编号", export.getJSONArray("ListFieldCaptions").getJSONObject(0).getString("value"));
		assertEquals("[[\"EX-2\",\"B\"],[\"EX-1\",\"A\"]]", export.getJSONArray("Data").toJSONString());
	}
}
