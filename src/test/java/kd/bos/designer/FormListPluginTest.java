package kd.bos.designer;

import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;

public class FormListPluginTest {

	@Test
	public void aFormMadeInTheDesignerIsDeletedFromTheListWithItsMetadata() {
		// a form with its own entity, as the designer saves it
		IFormView designer = FormDesignerPluginTest.designer("fl_form");
		FormFixture.post(designer, params("formdesigner", FormDesignerPluginTest.design(designer)), "save", "click");
		String id = DB.query(DBRoute.meta, "SELECT FID FROM T_META_FORMDESIGN WHERE FNUMBER = ?", new Object[] { "fl_form" },
				rs -> rs.next() ? rs.getString(1) : null);
		RequestContext.get().setGlobalSessionId("fl");
		IFormView view = FormFixture.dialog("ide_formdesigner", "ide_formlist", params());
		IDataModel model = view.getModel();
		int rows = model.getEntryRowCount("formlist");
		int row = 0;
		while (!"fl_form".equals(model.getValue("number", row))) {
			row++;
		}
		// the row is clicked and the buttons act on it, each in a request of its own (the page's rows read back from its cache)
		FormFixture.invoke(view, "formlist", "entryRowClick", row);
		assertTrue(FormFixture.invoke(view, "btnlist", "click").contains("动态表单不存在列表！"));
		FormFixture.invoke(view, "btndel", "click");
		// the confirmation dialog the delete opens: cancelled it keeps the form, confirmed it deletes it
		FormFixture.invoke(FormFixture.dialog(view, "ide_confirmdlg", new CloseCallBack(FormListPlugin.class.getName(), "delForm"),
				params("message", "fl_form")), "btncancel", "click");
		assertEquals(rows, FormFixture.current(view).getModel().getEntryRowCount("formlist"));
		FormFixture.invoke(FormFixture.dialog(view, "ide_confirmdlg", new CloseCallBack(FormListPlugin.class.getName(), "delForm"),
				params("message", "fl_form")), "btnok", "click");
		view = FormFixture.current(view);

		assertEquals(rows - 1, view.getModel().getEntryRowCount("formlist"));
		for (int i = 0; i < rows - 1; i++) {
			assertNotEquals("fl_form", view.getModel().getValue("number", i));
		}
		assertEquals(0, (int) DB.query(DBRoute.meta, "SELECT count(*) FROM T_META_FORMDESIGN WHERE FNUMBER = ?",
				new Object[] { "fl_form" }, rs -> rs.next() ? rs.getInt(1) : -1));
		// and its name rows, the form's and its entity's
		assertEquals(0, (int) DB.query(DBRoute.meta, "SELECT (SELECT count(*) FROM T_META_FORMDESIGN_L WHERE FID = ?)"
				+ " + (SELECT count(*) FROM T_META_ENTITYDESIGN_L WHERE FID = ?)", new Object[] { id, id }, rs -> rs.next() ? rs.getInt(1) : -1));
	}
}
