/*
 * Exercises the sign scheme list. One test seeds schemes tied to two apps of one cloud and checks
 * that clicking an app node narrows the list to that app's schemes. The other opens a scheme for
 * modifying with an empty organisation, confirms the save, and checks that the stored organisation
 * is the one in the request context. Rows are written with MERGE keyed on FID, so reruns update
 * them rather than add to them.
 */
package kd.bos.designer.ca;

import static java.util.Collections.singletonList;
import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;

public class SignSchemeListPluginTest {

	@Test
	public void theSchemesOfAClickedAppAreListed() {
		DB.execute(DBRoute.basedata, "MERGE INTO T_BD_SIGNSCHEME (FID, FFORMNUMBER, FORGID, FBIZAPPID) KEY (FID) VALUES"
				+ " (?, ?, ?, ?), (?, ?, ?, ?)", new Object[] { 901, "bos_user", 0, "ss_app1", 902, "bas_uitheme", 0, "ss_app2" });
		// the app tree: one cloud with two apps
		DB.execute(DBRoute.meta, "MERGE INTO T_META_BIZCLOUD (FID, FNUMBER) KEY (FID) VALUES (?, ?)", new Object[] { "SSC", "ssc" });
		// Both apps hang under the same cloud, so the tree shows them side by side and the click
		// on one must exclude the other's scheme.
		DB.execute(DBRoute.meta, "MERGE INTO T_META_BIZAPP (FID, FNUMBER, FBIZCLOUDID) KEY (FID) VALUES (?, ?, ?), (?, ?, ?)",
				new Object[] { "ss_app1", "ss_app1", "SSC", "ss_app2", "ss_app2", "SSC" });
		IFormView view = FormFixture.dialog("bos_list", "bd_signscheme", params());
		IDataModel model = view.getModel();
		// Before any click the list shows every scheme in the table, including rows other tests
		// left, so the expected count is read from the table rather than fixed.
		assertEquals((int) DB.query(DBRoute.basedata, "SELECT count(*) FROM T_BD_SIGNSCHEME", rs -> rs.next() ? rs.getInt(1) : -1),
				model.getEntryRowCount("entryentity"));

		((TreeView) view.getControl("treeviewap")).treeNodeClick("0", "ss_app1");

		// After the click on ss_app1 only scheme 901 is left; its form number is bos_user and its
		// name column shows that form's name.
		assertEquals(1, model.getEntryRowCount("entryentity"));
		assertEquals("bos_user 用户", model.getValue("formnumber", 0) + " " + model.getValue("formname", 0));
	}

	@Test
	public void aModifiedSchemeKeepsTheOrganisationChosen() {
		DB.execute(DBRoute.basedata, "MERGE INTO T_BD_SIGNSCHEME (FID, FFORMNUMBER, FORGID, FBIZAPPID) KEY (FID) VALUES (?, ?, ?, ?)",
				new Object[] { 902, "bas_uitheme", 0, "ss_app2" });
		// This organisation id is the one the modified scheme must end up with, since the dialog
		// below is passed an empty orgid.
		RequestContext.getOrCreate().setOrgId(100000L);
		FormShowParameter list = new FormShowParameter();
		list.setFormId("bd_signscheme");
		IFormView listView = FormFixture.show(list);
		int row = 0;
		// The list's row order is not fixed, so the row of scheme 902 is searched for; the loop
		// assumes that row is present.
		while (!Long.valueOf(902).equals(listView.getModel().getValue("fid", row))) {
			row++;
		}
		((EntryGrid) listView.getControl("entryentity")).selectRows(new int[] { row }, row);
		// the scheme opened for modifying, with no organisation, takes the user's
		IFormView dialog = FormFixture.dialog(listView, "bd_signfieldedit", new CloseCallBack(SignSchemeListPlugin.class.getName(), "modify"),
				params("formNumber", "bas_uitheme", "fid", 902L, "orgid", "", "value", singletonList(params("Signfield",
						singletonList(params("Id", "number", "ParentId", "number")), "Signoperate", "save", "Verifyoperate", "audit"))));
		((Button) dialog.getControl("btnok")).click();
		// The save goes through only once the continue_save confirmation is answered with Yes,
		// which is sent here as the message box result.
		FormFixture.invoke(dialog, "", "afterConfirm", "continue_save", MessageBoxResult.Yes.getValue(), "");
		assertEquals(100000L, (long) DB.query(DBRoute.basedata, "SELECT FORGID FROM T_BD_SIGNSCHEME WHERE FID = ?", new Object[] { 902 },
				rs -> rs.next() ? rs.getLong(1) : -1L));
	}
}
