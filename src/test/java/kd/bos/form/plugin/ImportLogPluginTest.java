/*
 * Two tests drive the import log form through FormFixture. One opens the log under a list page and
 * checks that clicking the suspend toolbar item writes a flag into the "botp" app cache, keyed
 * with the list's bill form id. The other seeds a log row and switches the request user to that
 * row's creator. It then checks that the error export answers with a download action built from
 * the log's id. The second test puts the earlier user back in a finally block, because
 * RequestContext outlives the test.
 */
package kd.bos.form.plugin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.cache.AppCache;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;

/**
 * The suspend button of an import's log asks the running import of the list's bill to stop, through its app's cache;
 * the log's creator downloads its error files by the log's own id.
 */
public class ImportLogPluginTest {

	@Test
	public void suspendingFlagsTheImportOfTheBill() {
		ListShowParameter listParameter = new ListShowParameter();
		listParameter.setBillFormId("botp_srcbill");
		listParameter.setCustomParam("MainEntityId", "botp_srcbill");
		IFormView list = FormFixture.show(listParameter);
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_importlog");
		// The log's only link to a bill is its parent page; the expected cache key ends with the
		// list's bill form id, botp_srcbill.
		parameter.setParentPageId(list.getPageId());
		IFormView log = FormFixture.show(parameter);
		// The key must be absent first, so the assertion after the click proves the click set it
		// rather than an earlier run.
		assertNull(AppCache.get("botp").get("IMPT_SUSPEND_botp_srcbill", String.class));

		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", "btnsuspend");
		FormFixture.invoke(log, "tbmain", "itemClick", item);
		assertNotNull(AppCache.get("botp").get("IMPT_SUSPEND_botp_srcbill", String.class));
	}

	@Test
	public void theErrorFileOfALogIsDownloadedByItsCreatorByTheLogsId() {
		// MERGE keyed on fid lets the seed run again. fdata's info maps a file name to a JSON
		// string, escaped a second time, holding srcFile and errFile.
		DB.execute(DBRoute.basedata, "MERGE INTO t_bas_importlog (fid, fbillno, fcreator, fdata) KEY (fid) VALUES (?, ?, ?, ?)",
				new Object[] { 4301, "IL-1", 100,
				"{\"info\":{\"a.xlsx\":\"{\\\"srcFile\\\":\\\"x/a.xlsx\\\",\\\"errFile\\\":\\\"x/e.xlsx\\\"}\"}}" });
		// getOrCreate makes sure a context exists before its user is saved for the finally block.
		String user = RequestContext.getOrCreate().getUserId();
		// Must equal fcreator (100) of the seeded row.
		RequestContext.get().setUserId("100");
		try {
			BillShowParameter parameter = new BillShowParameter();
			parameter.setFormId("bos_importlog");
			parameter.setPkId(4301L);
			String actions = FormFixture.invoke(FormFixture.show(parameter), "btnexporterror", "click");
			// The expected id is the Base64 of the UTF-8 text "pk@formId", so the download is
			// addressed by the log, not by the errFile path.
			String attachId = Base64.getEncoder().encodeToString("4301@bos_importlog".getBytes(StandardCharsets.UTF_8));
			assertTrue(actions, actions.contains("\"download\"") && actions.contains("download.do?attachId=" + attachId + "&a=t"));
		} finally {
			RequestContext.get().setUserId(user);
		}
	}
}
