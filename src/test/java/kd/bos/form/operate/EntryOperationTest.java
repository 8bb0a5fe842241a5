/*
 * Runs entry operations on botp_tgtbill through invokeOperation, after selecting rows in the entry
 * grid, and reads the entry back with names. names writes each row's qty as an integer and an
 * empty or zero qty as a dash, so a blank inserted row shows as -. The second test opens
 * ide_gridconfig with the grid's columns. It checks that OK stores the user's column settings and
 * that reset removes them.
 */
package kd.bos.form.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.gridconfig.GridConfigRenderUtils;
import kd.bos.userconfig.GridConfigDAO;

/**
 * The entry operations of a form's toolbar, run as the page runs them: by key, through the form's
 * operation metadata and FormOperateTypes, on the rows selected in the entry grid; the grid's column settings.
 */
public class EntryOperationTest {

	private static IFormView openForm() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("botp_tgtbill");
		return FormFixture.show(parameter);
	}

	private static String names(IDataModel model) {
		StringBuilder names = new StringBuilder();
		// One character per row holds only while each quantity is a single digit, as here; a qty
		// of 12 would read as two rows.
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
		// Starts from an empty entry, whatever rows the new form opened with.
		model.deleteEntryData("entryentity");
		for (int qty = 1; qty <= 3; qty++) {
			assertTrue(view.invokeOperation("newentry").isSuccess());
			// Writes to the last index, the row newentry just added, so the entry reads 123.
			model.setValue("qty", qty, model.getEntryRowCount("entryentity") - 1);
		}
		assertEquals("123", names(model));

		// selectRows takes the selected indexes and then the focused one. Inserting with row 2
		// selected puts a blank row before the 3, giving 12-3.
		grid.selectRows(new int[] { 2 }, 2);
		view.invokeOperation("insertentry");
		assertEquals("12-3", names(model));

		grid.selectRows(new int[] { 0 }, 0);
		// Moving row 0 down swaps it with row 1: 12-3 becomes 21-3.
		view.invokeOperation("moveentrydown");
		assertEquals("21-3", names(model));
		// the selection follows the moved row
		view.invokeOperation("moveentryup");
		assertEquals("12-3", names(model));

		// Copying rows 1 and 3, quantities 2 and 3, appends the copies at the end in that order:
		// 12-323.
		grid.selectRows(new int[] { 1, 3 }, 1);
		view.invokeOperation("copyentryrow");
		assertEquals("12-323", names(model));

		// The selected indexes need not be sorted: deleting rows 2 and 0 removes the 2 and the 1,
		// leaving 2323.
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

	/** The settings of an entry grid's columns (ide_gridconfig) are kept for the user on OK, and dropped on reset. */
	@Test
	public void theGridSettingsAreKeptAndReset() {
		IFormView view = openForm();
		// the settings open behind the licence check, with the grid's columns
		assertTrue(FormFixture.invoke(view, "entryentity", "listFieldsControl", new ArrayList<>()).contains("许可"));
		// The grid's column list as JSON, used below both as the current config and as the reset
		// config.
		String columns = SerializationUtils.toJsonString(GridConfigRenderUtils.getFieldApInfo(view, "botp_tgtbill", "entryentity"));
		Map<String, Object> params = new HashMap<>();
		params.put("gridConfig", columns);
		params.put("gridConfigKey", "entryentity");
		params.put("entityNum", "botp_tgtbill");
		params.put("resetGridConfig", columns);
		// The dialog's close callback names EntryGrid and its listFieldsControl action.
		CloseCallBack callBack = new CloseCallBack(EntryGrid.class.getName(), "listFieldsControl");
		IFormView settings = FormFixture.dialog(view, "ide_gridconfig", callBack, params);
		// Row 0 of the settings is the qty column, as the stored row read back shows.
		settings.getModel().setValue("visible", false, 0);
		settings.getModel().setValue("width", "80px", 0);
		FormFixture.invoke(settings, "btnok", "click");

		GridConfigurationRow kept = new GridConfigDAO().getGridConfig("botp_tgtbill", "entryentity").get(0);
		// Joined into one string so a single assert checks field key, visibility and width.
		assertEquals("qty false 80px", kept.getFieldKey() + " " + kept.isVisible() + " " + kept.getWidth());
		// A second dialog, opened with the same params. Its reset removes the stored settings for
		// this entity and grid.
		FormFixture.invoke(FormFixture.dialog(view, "ide_gridconfig", callBack, params), "btnreset", "click");
		assertTrue(new GridConfigDAO().getGridConfig("botp_tgtbill", "entryentity").isEmpty());
	}
}
