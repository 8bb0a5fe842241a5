package kd.bos.form.plugin;

import static kd.bos.form.FormFixture.keyed;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.ProgressBar;

/**
 * The page of an import task follows its progress and, once it has ended, shows the counts of each file
 * and the logs of the files that have any.
 */
public class ImportTaskPluginTest {

	private static EntryGrid grid(String key) {
		EntryGrid grid = keyed(new EntryGrid(), key);
		grid.setEntryKey(key);
		return grid;
	}

	/** The fields of the type, each in the column of its name; "#" before a name makes a number. */
	private static void fields(DynamicObjectType type, String id, String... fields) {
		LongProp pk = new LongProp();
		pk.setName("id");
		pk.setAlias(id);
		pk.setPrimaryKey(true);
		type.registerSimpleProperty(pk);
		for (String field : fields) {
			boolean number = field.startsWith("#");
			TextProp text = new TextProp();
			IntegerProp count = new IntegerProp();
			(number ? count : text).setName(field.replace("#", ""));
			(number ? count : text).setAlias("f" + field.replace("#", ""));
			type.registerSimpleProperty(number ? count : text);
		}
	}

	private static void entry(MainEntityType task, String name, String... fields) {
		EntryType entry = new EntryType();
		entry.setName(name);
		entry.setAlias("t_it_" + name);
		fields(entry, "fentryid", fields);
		task.registerCollectionProperty(new EntryProp(name, entry));
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_it_" + name + " (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT,"
				+ " ffilename VARCHAR, fsucceedcount INT, ffailedcount INT, flogtitle VARCHAR, flog VARCHAR)");
	}

	@Test
	public void theEndedTaskShowsTheResultOfEachFile() {
		RequestContext.getOrCreate().setUserId("1");
		MainEntityType task = new MainEntityType("it_task");
		task.setAlias("t_it_task");
		task.setDBRouteKey(DBRoute.basedata.getRouteKey());
		fields(task, "fid", "status", "endtime", "data", "#progress", "#total", "#failed");
		entry(task, "importurls", "#seq", "filename", "#succeedcount", "#failedcount");
		entry(task, "importlogs", "#seq", "logtitle", "log");
		EntityTypeFixture.register(task);
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_it_task (fid BIGINT PRIMARY KEY, fstatus VARCHAR,"
				+ " fendtime VARCHAR, fdata VARCHAR, flog VARCHAR, fprogress INT, ftotal INT, ffailed INT)");
		DB.execute(DBRoute.basedata, "MERGE INTO t_it_task (fid, fstatus, fprogress) KEY (fid) VALUES (1, 'RUNNING', 50)");
		FormFixture.page("it_task", "it_task", () -> new Control[] { keyed(new ProgressBar(), "progressbarap"),
				grid("importurls"), grid("importlogs") }, ImportTaskPlugin.class.getName());
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("it_task");
		parameter.setPkId(1L);
		IFormView view = FormFixture.show(parameter);
		assertEquals(0, view.getModel().getEntryRowCount("importurls"));

		DB.execute(DBRoute.basedata, "UPDATE t_it_task SET fstatus = 'COMPLETED', fprogress = 100, fdata = ? WHERE fid = 1",
				new Object[] { "{\"info\":{\"u1\":{\"srcFile\":\"/import/a.xlsx\",\"total\":10,\"failed\":3,"
						+ "\"logs\":{\"2\":[{\"msg\":\"no number\"}]}},\"u2\":{\"srcFile\":\"/import/b.xlsx\",\"total\":5}}}" });
		FormFixture.invoke(view, "progressbarap", "onProgress");

		view = FormFixture.current(view);
		assertEquals(2, view.getModel().getEntryRowCount("importurls"));
		assertEquals(7, view.getModel().getValue("succeedcount", 0));
		assertEquals(15, view.getModel().getValue("total"));
		assertEquals(1, view.getModel().getEntryRowCount("importlogs"));
		assertEquals("2: no number\n", view.getModel().getValue("log", 0));
	}
}
