package kd.bos.form.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;

/**
 * A node of tree base data is saved under its parent and disabled from its toolbar, with its children once asked;
 * deleting it asks first when it has children, then deletes it with them, but not a sibling whose long number starts
 * with its own.
 */
public class TemplateTreeBaseDataPluginTest {

	@Test
	public void aNodeIsDeletedWithItsChildren() {
		RequestContext.getOrCreate().setUserId("1");
		DB.execute(DBRoute.basedata, "MERGE INTO t_bas_templatetree (fid, fnumber, fname, flongnumber, ffullname, fenable, fparentid)"
				+ " KEY (fid) VALUES (?, ?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?, ?)",
				new Object[] { 3181, "01", "A", "01", "A", "1", 0, 3182, "02", "B", "01.02", "A.B", "1", 3181, 3183, "03", "C", "03", "C",
				"1", 0, 3184, "010", "D", "010", "D", "1", 0 });
		BaseShowParameter parameter = new BaseShowParameter();
		parameter.setFormId("bos_templatetreebasedata");
		parameter.setPkId(3181L);
		IFormView view = FormFixture.show(parameter);

		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", "bar_delete");
		String actions = FormFixture.invoke(view, "tbmain", "itemClick", item);
		assertTrue(actions, actions.contains("delbyall"));
		// the delete asks again, as every delete does, then deletes the node with its child
		FormFixture.invoke(view, "", "afterConfirm", "delbyall", MessageBoxResult.Yes.getValue(), "");
		FormFixture.invoke(view, "", "afterConfirm", "contentChange", MessageBoxResult.Yes.getValue(), "");

		assertEquals(Integer.valueOf(0), DB.query(DBRoute.basedata, "SELECT COUNT(*) FROM t_bas_templatetree WHERE fid IN (?, ?)",
				new Object[] { 3181, 3182 }, rs -> rs.next() ? rs.getInt(1) : null));
		assertEquals(Integer.valueOf(1), DB.query(DBRoute.basedata, "SELECT COUNT(*) FROM t_bas_templatetree WHERE fid = ?",
				new Object[] { 3184 }, rs -> rs.next() ? rs.getInt(1) : null));
	}

	@Test
	public void aNewNodeIsSavedThenDisabledFromItsToolbar() {
		RequestContext.getOrCreate().setUserId("1");
		BaseShowParameter parameter = new BaseShowParameter();
		parameter.setFormId("bos_templatetreebasedata");
		IFormView view = FormFixture.show(parameter);

		// a number and a name, no long number
		view.getModel().setValue("number", "04");
		view.getModel().setValue("name", "D2");
		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", "bar_save");
		item.put("operationKey", "save");
		FormFixture.invoke(view, "tbmain", "itemClick", item);
		// a child saved under it takes its long number from it, so the disable asks, then disables both
		BaseShowParameter childParameter = new BaseShowParameter();
		childParameter.setFormId("bos_templatetreebasedata");
		IFormView child = FormFixture.show(childParameter);
		child.getModel().setValue("number", "05");
		child.getModel().setValue("name", "E");
		child.getModel().setValue("parent", view.getModel().getDataEntity().getPkValue());
		FormFixture.invoke(child, "tbmain", "itemClick", item);
		item.put("itemKey", "bar_disable");
		item.put("operationKey", "disable");
		String actions = FormFixture.invoke(view, "tbmain", "itemClick", item);
		assertTrue(actions, actions.contains("disablebyall"));
		FormFixture.invoke(view, "", "afterConfirm", "disablebyall", MessageBoxResult.Yes.getValue(), "");

		assertEquals("D2|0|04|1;E|0|04.05|2;", DB.query(DBRoute.basedata, "SELECT fname || '|' || fenable || '|' || flongnumber"
				+ " || '|' || flevel FROM t_bas_templatetree WHERE fnumber IN (?, ?) ORDER BY fnumber", new Object[] { "04", "05" }, rs -> {
					StringBuilder rows = new StringBuilder();
					while (rs.next()) {
						rows.append(rs.getString(1)).append(';');
					}
					return rows.toString();
				}));
	}
}
