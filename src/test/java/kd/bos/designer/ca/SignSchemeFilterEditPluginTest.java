/*
 * Drives the sign scheme filter dialog end to end against the basedata database. It seeds one
 * scheme with two stored filters and opens the dialog for that scheme. It then edits the filter
 * grid through the toolbar, a nested condition editor and the enable column, saves, and reads the
 * rows back. Order matters: rows are added before row 2 is typed into and selected, the editor
 * closes before the view is fetched again, and the save comes last so the final query sees every
 * change.
 */
package kd.bos.designer.ca;

import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;

public class SignSchemeFilterEditPluginTest {

	/** A stored filter without a condition is loaded and saved again along with the others. */
	@Test
	public void onlyOneFilterOfASchemeStaysEnabledAndTheFiltersAreSaved() {
		// The user and session are set before any form is opened, so the dialogs below run in this
		// request context.
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("sf");
		DB.execute(DBRoute.basedata, "MERGE INTO T_BD_SIGNSCHEME (FID, FFORMNUMBER) KEY (FID) VALUES (?, ?)", new Object[] { 951L, "bos_user" });
		// MERGE keeps the scheme row across runs, so its old filters are deleted first; otherwise
		// rows saved by an earlier run would change the list read back at the end.
		DB.execute(DBRoute.basedata, "DELETE FROM t_bd_signschemefilter WHERE fid = ?", new Object[] { 951L });
		// Two filters: 9511 is enabled, of type 1, with an empty-object condition; 9512 is
		// disabled, of type 2, with a NULL condition.
		DB.execute(DBRoute.basedata, "INSERT INTO t_bd_signschemefilter (fentryid, fid, fenable, ffiltertype, ffiltername, ffiltercondition)"
				+ " VALUES (?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, NULL)", new Object[] { 9511L, 951L, "1", "1", "first", "{}", 9512L, 951L, "0", "2", "all" });
		IFormView view = FormFixture.dialog("bd_signscheme", "bos_signscheme_filter", params("signSchemeId", "951"));
		// The scheme's FFORMNUMBER shows as the business object, and row 0 holds the filter named
		// first.
		assertEquals("bos_user first", view.getModel().getValue("bizobjectid") + " " + view.getModel().getValue("filtername", 0));

		// two rows added by the toolbar's add line, the last one deleted again by its delete line
		Toolbar toolbar = view.getControl("toolbar");
		toolbar.itemClick(params("itemKey", "btnaddline", "operationKey", "newentry"));
		toolbar.itemClick(params("itemKey", "btnaddline", "operationKey", "newentry"));
		toolbar.itemClick(params("itemKey", "btndeleteline", "operationKey", "deleteentry"));
		IDataModel model = view.getModel();
		// Two stored rows plus two added rows minus one deleted row leaves three, so the new blank
		// row is at index 2.
		assertEquals(3, model.getEntryRowCount("filterentity"));
		int row = 2;
		model.setValue("filtertype", "1", row);
		((EntryGrid) view.getControl("filterentity")).selectRows(row);
		// the condition editor opened on the row returns the name and the condition entered in its filter grid to it
		IFormView editor = FormFixture.dialog(view, "bos_signfilteredit", new CloseCallBack(SignSchemeFilterEditPlugin.class.getName(),
				"filtername"), params("formid", "bos_user", "name", "second", "condition", "{}"));
		FormFixture.post(editor, params("filtergrid", params("filterRow", Collections.singletonList(params("fieldName", "number",
				"compareType", "67", "value", Collections.singletonList(params("value", "admin")))))), "btnok", "click");
		// The view and its model are fetched again after the editor closes, so the asserts read
		// the state its close callback left.
		view = FormFixture.current(view);
		model = view.getModel();
		// The condition comes back as JSON, so the check looks for the field name entered in the
		// editor's filter grid.
		assertTrue(String.valueOf(model.getValue("filtercondition", row)).contains("\"fieldName\":\"number\""));
		model.setValue("enable", true, row);
		// Enabling row 2 must clear the flag of row 0, the only other enabled filter.
		assertEquals(false, model.getValue("enable", 0));
		((Button) view.getControl("btnsave")).click();

		// Rows ordered by name give name, enable and type, each followed by a space. all keeps 0
		// and 2, first is now disabled, and the new row is saved as second, enabled, type 1.
		assertEquals("all 0 2 first 0 1 second 1 1 ", DB.query(DBRoute.basedata, "SELECT ffiltername, fenable, ffiltertype FROM t_bd_signschemefilter"
				+ " WHERE fid = ? ORDER BY ffiltername", new Object[] { 951L }, rs -> {
					StringBuilder saved = new StringBuilder();
					while (rs.next()) {
						saved.append(rs.getString(1)).append(' ').append(rs.getString(2)).append(' ').append(rs.getString(3)).append(' ');
					}
					return saved.toString();
				}));
	}
}
