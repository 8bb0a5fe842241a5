/*
 * Checks the bill type form: after a bill is chosen it lists that bill's fields with lock and
 * visibility flags, a default value picked in a dialog lands on the clicked row, and the toolbar
 * saves, disables and deletes a type. Each test opens its own bos_billtype view through
 * FormFixture and drives it only through model values or simulated client events. The save,
 * disable and delete steps share one number, BT-T1, which the SQL checks query directly in the
 * basedata tables.
 */
package kd.bos.form.plugin.billtype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;

/**
 * A bill type lists the fields of its bill, each with the locks and visibility its control has on the
 * bill's form, for the type to override, and a default value set in the default-value editor on the row clicked;
 * it is saved, disabled and deleted from its toolbar.
 */
public class BillTypeEditTest {

	@Test
	public void theFieldsOfTheChosenBillAreListedWithTheirLocks() {
		BaseShowParameter parameter = new BaseShowParameter();
		parameter.setFormId("bos_billtype");
		IFormView view = FormFixture.show(parameter);

		view.getModel().setValue("billformid", "botp_srcbill");

		// The loop keeps the last index whose fieldkey is billno; row stays -1 when no row
		// matches.
		int row = -1;
		for (int i = 0; i < view.getModel().getEntryRowCount("fieldcontrolentry"); i++) {
			row = "billno".equals(view.getModel().getValue("fieldkey", i)) ? i : row;
		}
		// For billno on botp_srcbill, enabled is false while editenabled and vview are true.
		assertEquals(Boolean.FALSE, view.getModel().getValue("enabled", row));
		assertEquals(Boolean.TRUE, view.getModel().getValue("editenabled", row));
		assertEquals(Boolean.TRUE, view.getModel().getValue("vview", row));
	}

	@Test
	public void aDefaultValueEditedOnARowLandsOnThatRow() {
		BaseShowParameter parameter = new BaseShowParameter();
		parameter.setFormId("bos_billtype");
		IFormView view = FormFixture.show(parameter);
		// The bill arrives as a client updateValue event, unlike the direct setValue used in the
		// other tests.
		FormFixture.enter(view, "", "updateValue", "billformid", "demo_bill1");
		// The row clicked here, index 2, is the row the dialog's result is expected on.
		FormFixture.invoke(view, "fieldcontrolentry", "entryRowClick", 2);
		// the editor and today's panel, which the licence check refuses, opened behind that check
		IFormView editor = FormFixture.dialog(view, "ide_defaultvalueedit", new CloseCallBack(BillTypeEdit.class.getName(), "defaultvalue"),
				Collections.singletonMap("context", Collections.singletonList(Collections.singletonMap("_Type_", "DateField"))));
		FormShowParameter panel = new FormShowParameter();
		panel.setFormId("ide_gettodayedit");
		// The panel takes the page id the editor keeps in its page cache under funcpanel_PageId,
		// with the editor as parent.
		panel.setPageId(editor.getService(IPageCache.class).get("funcpanel_PageId"));
		panel.setParentPageId(editor.getPageId());
		FormFixture.show(panel).getModel().setValue("defaultvalue", "#CurrentDate#");

		((Button) editor.getControl("btnok")).click();

		// The view is fetched again so that the model read is the one after the editor's close
		// callback.
		view = FormFixture.current(view);
		// Row 2 gives "date" and "#CurrentDate#", and row 0 must give an empty string, since null
		// would print "null"; joined with spaces this is "date #CurrentDate# ".
		assertEquals("date #CurrentDate# ", view.getModel().getValue("fieldkey", 2) + " " + view.getModel().getValue("defaultvalue", 2)
				+ " " + view.getModel().getValue("defaultvalue", 0));
	}

	@Test
	public void aBillTypeIsSavedDisabledAndDeletedFromItsToolbar() {
		BaseShowParameter parameter = new BaseShowParameter();
		parameter.setFormId("bos_billtype");
		IFormView view = FormFixture.show(parameter);
		view.getModel().setValue("billformid", "botp_srcbill");
		view.getModel().setValue("number", "BT-T1");

		String saved = FormFixture.invoke(view, "tbmain", "itemClick", item("bar_save", "save"));
		assertTrue(saved, saved.contains("保存成功"));
		FormFixture.invoke(view, "tbmain", "itemClick", item("bar_disable", "disable"));
		// After disable, fenable of BT-T1 reads back as the string "0".
		assertEquals("0", DB.query(DBRoute.basedata, "SELECT fenable FROM t_bas_billtype WHERE fnumber = ?", new Object[] { "BT-T1" },
				rs -> rs.next() ? rs.getString(1) : null));
		FormFixture.invoke(view, "tbmain", "itemClick", item("bar_delete", "delete"));
		// Delete first asks for confirmation; this answers the contentChange callback with Yes.
		FormFixture.invoke(view, "", "afterConfirm", "contentChange", MessageBoxResult.Yes.getValue(), "");
		// COUNT(*) always yields one row, so the null branch is not reached and 0 means the row is
		// gone.
		assertEquals(Integer.valueOf(0), DB.query(DBRoute.basedata, "SELECT COUNT(*) FROM t_bas_billtype WHERE fnumber = ?",
				new Object[] { "BT-T1" }, rs -> rs.next() ? rs.getInt(1) : null));
	}

	@Test
	public void theNewEditorOffersTheLayoutsOfTheChosenBill() {
		BaseShowParameter parameter = new BaseShowParameter();
		parameter.setFormId("bos_billtypeedit_new");
		IFormView view = FormFixture.show(parameter);

		view.getModel().setValue("billformid", "botp_srcbill");

		// layoutsolution takes the chosen bill's own form id.
		assertEquals("botp_srcbill", view.getModel().getValue("layoutsolution"));
	}

	/**
	 * Builds the itemClick argument: the toolbar item's key and the operation it runs.
	 */
	private static Map<String, Object> item(String itemKey, String operationKey) {
		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", itemKey);
		item.put("operationKey", operationKey);
		return item;
	}
}
