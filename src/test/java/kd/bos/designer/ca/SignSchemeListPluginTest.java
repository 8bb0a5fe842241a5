package kd.bos.designer.ca;

import static kd.bos.designer.productmodel.BlackListPluginsTest.baseType;
import static kd.bos.designer.productmodel.BlackListPluginsTest.entry;
import static kd.bos.designer.productmodel.BlackListPluginsTest.grid;
import static kd.bos.designer.productmodel.BlackListPluginsTest.open;
import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;

public class SignSchemeListPluginTest {

	@Test
	public void theSchemesOfAClickedAppAreListed() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("ss");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS T_BD_SIGNSCHEME (FID BIGINT PRIMARY KEY, FFORMNUMBER VARCHAR,"
				+ " FORGID BIGINT, FSIGNFIELD VARCHAR, FSIGNOPERATE VARCHAR, FVERIFYOPERATE VARCHAR, FBIZAPPID VARCHAR)");
		DB.execute(DBRoute.basedata, "MERGE INTO T_BD_SIGNSCHEME (FID, FFORMNUMBER, FORGID, FBIZAPPID) KEY (FID) VALUES"
				+ " (901, 'bos_user', 0, 'health'), (902, 'bas_uitheme', 0, 'ss_other')");
		// the app tree: one cloud with two apps
		DB.execute(DBRoute.meta, "CREATE TABLE IF NOT EXISTS t_ss_cloud (fid VARCHAR PRIMARY KEY, fnumber VARCHAR, fname VARCHAR)");
		DB.execute(DBRoute.meta, "MERGE INTO t_ss_cloud KEY (fid) VALUES ('SSC', 'ssc', 'Cloud')");
		baseType("bos_devportal_bizcloud", "t_ss_cloud", "number", "name");
		DB.execute(DBRoute.meta, "CREATE TABLE IF NOT EXISTS t_ss_app (fid VARCHAR PRIMARY KEY, fnumber VARCHAR, fname VARCHAR,"
				+ " fbizcloud VARCHAR, fmasterid VARCHAR)");
		DB.execute(DBRoute.meta, "MERGE INTO t_ss_app (fid, fnumber, fname, fbizcloud) KEY (fid) VALUES"
				+ " ('health', 'health', 'Health', 'SSC'), ('ss_other', 'ss_other', 'Other', 'SSC')");
		baseType("bos_devportal_bizapp", "t_ss_app", "number", "name", "bizcloud", "masterid");
		MainEntityType type = new MainEntityType("ss_schemes");
		type.registerCollectionProperty(new EntryProp("entryentity", entry(new String[] { "formnumber", "formname",
				"signfield", "signoperate", "verifyoperate", "signfielddesc", "signoperatedesc", "verifyoperatedesc", "fid",
				"orgid", "forgid" })));
		IFormView view = open(type, () -> new Control[] { FormFixture.keyed(new TreeView(), "treeviewap"), grid(),
				FormFixture.keyed(new Search(), "searchscheme"), FormFixture.keyed(new Toolbar(), "tbar_main") },
				SignSchemeListPlugin.class, params());
		IDataModel model = view.getModel();
		assertEquals((int) DB.query(DBRoute.basedata, "SELECT count(*) FROM T_BD_SIGNSCHEME", rs -> rs.next() ? rs.getInt(1) : -1),
				model.getEntryRowCount("entryentity"));

		((TreeView) view.getControl("treeviewap")).treeNodeClick("0", "health");

		assertEquals(1, model.getEntryRowCount("entryentity"));
		assertEquals("bos_user 用户", model.getValue("formnumber", 0) + " " + model.getValue("formname", 0));
	}
}
