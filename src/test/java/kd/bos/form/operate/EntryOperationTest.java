package kd.bos.form.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;

/**
 * The entry operations of a form's toolbar, run as the page runs them: by key, through the form's
 * operation metadata and FormOperateTypes, on the rows selected in the entry grid.
 */
public class EntryOperationTest {

	private static IFormView openForm() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("botp_tgtbill");
		return FormFixture.show(parameter);
	}

	private static String names(IDataModel model) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < model.getEntryRowCount("entryentity"); i++) {
			Object qty = model.getValue("qty", i);
			names.append(qty == null || BigDecimal.ZERO.compareTo((BigDecimal) qty) == 0 ? "-" : ((BigDecimal) qty).intValue());
		}
		return names.toString();
	}

	@Test
	public void entryOperationsWorkOnTheSelectedRows() {
		IFormView view = openForm();
		IDataModel model = view.getModel();
		EntryGrid grid = view.getControl("entryentity");
		model.deleteEntryData("entryentity");
		for (int qty = 1; qty <= 3; qty++) {
			assertTrue(view.invokeOperation("newentry").isSuccess());
			model.setValue("qty", qty, model.getEntryRowCount("entryentity") - 1);
		}
		assertEquals("123", names(model));

		grid.selectRows(new int[] { 2 }, 2);
		view.invokeOperation("insertentry");
		assertEquals("12-3", names(model));

		grid.selectRows(new int[] { 0 }, 0);
		view.invokeOperation("moveentrydown");
		assertEquals("21-3", names(model));
		// the selection follows the moved row
		view.invokeOperation("moveentryup");
		assertEquals("12-3", names(model));

		grid.selectRows(new int[] { 1, 3 }, 1);
		view.invokeOperation("copyentryrow");
		assertEquals("12-323", names(model));

		grid.selectRows(new int[] { 2, 0 }, 2);
		view.invokeOperation("deleteentry");
		assertEquals("2323", names(model));
		// with no row selected nothing is deleted
		grid.selectRows(new int[0], -1);
		assertFalse(view.invokeOperation("deleteentry").isSuccess());
		assertEquals("2323", names(model));

		view.invokeOperation("close");
		assertTrue(view.getActionResult().toString().contains("closeWindow"));
	}
}
