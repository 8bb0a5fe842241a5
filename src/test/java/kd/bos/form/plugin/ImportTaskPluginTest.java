package kd.bos.form.plugin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;

/**
 * The page of an import task follows its progress and, once it has ended, shows the counts of each file
 * and the logs of the files that have any.
 */
public class ImportTaskPluginTest {

	@Test
	public void theEndedTaskShowsTheResultOfEachFile() {
		DB.execute(DBRoute.basedata, "MERGE INTO t_bas_importtask (fid, fstatus, fprogress) KEY (fid) VALUES (?, ?, ?)",
				new Object[] { 3151, "RUNNING", 50 });
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("bos_importtask");
		parameter.setPkId(3151L);
		IFormView view = FormFixture.show(parameter);
		assertEquals(0, view.getModel().getEntryRowCount("importurls"));

		DB.execute(DBRoute.basedata, "UPDATE t_bas_importtask SET fstatus = ?, fprogress = ?, fdata = ? WHERE fid = ?",
				new Object[] { "COMPLETED", 100, "{\"info\":{\"u1\":{\"srcFile\":\"/import/a.xlsx\",\"total\":5},"
						+ "\"u2\":{\"srcFile\":\"/import/b.xlsx\",\"total\":10,\"failed\":3,\"logs\":{\"2\":[{\"msg\":\"no number\"}]}}}}", 3151 });
		FormFixture.invoke(view, "progressbarap", "onProgress");

		view = FormFixture.current(view);
		assertEquals(2, view.getModel().getEntryRowCount("importurls"));
		assertEquals(7, ((Number) view.getModel().getValue("succeedcount", 1)).intValue());
		assertEquals(15, ((Number) view.getModel().getValue("total")).intValue());
		assertEquals(1, view.getModel().getEntryRowCount("importlogs"));
		assertEquals("2: no number\n", view.getModel().getValue("log", 0));

		// Laid out again by a later poll, the one log still stands beside its file.
		FormFixture.invoke(view, "progressbarap", "onProgress");
		view = FormFixture.current(view);
		assertEquals(1, view.getModel().getEntryRowCount("importlogs"));
		assertEquals("b.xlsx", view.getModel().getValue("logtitle", 0));
		assertEquals("2: no number\n", view.getModel().getValue("log", 0));
	}
}
