package kd.bos.newdevportal.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.designer.productmodel.BlackListPluginsTest;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;

/**
 * The list of original apps shows each app of the type with its number and name.
 */
public class MyAppListTest {

	@Test
	public void theOriginalAppsAreListedWithTheirCloud() {
		DB.execute(DBRoute.meta, "CREATE TABLE IF NOT EXISTS t_mal_app (fid VARCHAR PRIMARY KEY, fnumber VARCHAR, fname VARCHAR,"
				+ " fbizcloud VARCHAR, ftype VARCHAR, fversion VARCHAR, fdeploystatus VARCHAR, fimage VARCHAR, fmodifydate VARCHAR, fisv VARCHAR)");
		DB.execute(DBRoute.meta, "MERGE INTO t_mal_app (fid, fnumber, fname, fbizcloud, ftype) KEY (fid) VALUES"
				+ " ('mal_a', 'mal_a', 'App A', 'mal_c', '0'), ('mal_b', 'mal_b', 'App B', 'mal_c', '2')");
		DB.execute(DBRoute.meta, "CREATE TABLE IF NOT EXISTS t_mal_cloud (fid VARCHAR PRIMARY KEY, fnumber VARCHAR, fname VARCHAR)");
		DB.execute(DBRoute.meta, "MERGE INTO t_mal_cloud KEY (fid) VALUES ('mal_c', 'mal_c', 'Cloud C')");
		BlackListPluginsTest.baseType("bos_devportal_bizapp", "t_mal_app", "number", "name", "bizcloud", "type", "version",
				"deploystatus", "image", "modifydate", "isv");
		BlackListPluginsTest.baseType("bos_devportal_bizcloud", "t_mal_cloud", "number", "name");
		FormFixture.form("mal_list", new String[] { "cloud", "entryentity.appname", "entryentity.appnumber",
				"entryentity.bizcloud", "entryentity.apptype" }, () -> {
					EntryGrid grid = FormFixture.keyed(new EntryGrid(), "entryentity");
					grid.setEntryKey("entryentity");
					return new Control[] { grid };
				}, MyAppList.class.getName());
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("mal_list");
		parameter.getOpenStyle().setTargetKey("original");
		IFormView view = FormFixture.show(parameter);

		assertEquals(1, view.getModel().getEntryRowCount("entryentity"));
		assertEquals("mal_a App A Cloud C", view.getModel().getValue("appnumber", 0) + " "
				+ view.getModel().getValue("appname", 0) + " " + view.getModel().getValue("bizcloud", 0));
	}
}
