/*
 * Seeds two signing schemes under apps ss_app1 and ss_app2 and one cloud holding both apps, then
 * opens the scheme list. The list first shows every scheme in the table. After a click on one
 * app's tree node it shows only that app's scheme, with its form number and form name.
 */
package kd.bos.designer.ca;

import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.control.TreeView;

public class SignSchemeListPluginTest {

	@Test
	public void theSchemesOfAClickedAppAreListed() {
		DB.execute(DBRoute.basedata, "MERGE INTO T_BD_SIGNSCHEME (FID, FFORMNUMBER, FORGID, FBIZAPPID) KEY (FID) VALUES"
				+ " (?, ?, ?, ?), (?, ?, ?, ?)", new Object[] { 901, "bos_user", 0, "ss_app1", 902, "bas_uitheme", 0, "ss_app2" });
		// the app tree: one cloud with two apps
		DB.execute(DBRoute.meta, "MERGE INTO T_META_BIZCLOUD (FID, FNUMBER) KEY (FID) VALUES (?, ?)", new Object[] { "SSC", "ssc" });
		DB.execute(DBRoute.meta, "MERGE INTO T_META_BIZAPP (FID, FNUMBER, FBIZCLOUDID) KEY (FID) VALUES (?, ?, ?), (?, ?, ?)",
				new Object[] { "ss_app1", "ss_app1", "SSC", "ss_app2", "ss_app2", "SSC" });
		IFormView view = FormFixture.dialog("bos_list", "bd_signscheme", params());
		IDataModel model = view.getModel();
		// The expected count comes from the table itself, since the other tests here also store
		// schemes. Only after the click is the count fixed at 1.
		assertEquals((int) DB.query(DBRoute.basedata, "SELECT count(*) FROM T_BD_SIGNSCHEME", rs -> rs.next() ? rs.getInt(1) : -1),
				model.getEntryRowCount("entryentity"));

		((TreeView) view.getControl("treeviewap")).treeNodeClick("0", "ss_app1");

		assertEquals(1, model.getEntryRowCount("entryentity"));
		// formname is the display name of the scheme's form, here bos_user's name "用户" (user).
		assertEquals("bos_user 用户", model.getValue("formnumber", 0) + " " + model.getValue("formname", 0));
	}
}
