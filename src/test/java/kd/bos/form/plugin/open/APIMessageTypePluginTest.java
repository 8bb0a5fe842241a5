/*
 * Opens a new message type, adds three custom properties one by one through their dialog, then
 * sets the type's number and name and saves it. The test then reads the saved property rows back
 * from the database, joined to the type by its number, and checks how each property's range and
 * pattern were stored. Rows are added in order 0, 1, 2, and each dialog is tied to its row by
 * index.
 */
package kd.bos.form.plugin.open;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;

/**
 * Custom properties of a message type are added from its entry's new-row item, entered in their dialog, and saved
 * with the type.
 */
public class APIMessageTypePluginTest {

	@Test
	public void aTypeSavesThePropertiesAddedFromItsEntry() {
		BaseShowParameter parameter = new BaseShowParameter();
		parameter.setFormId("open_messagetype");
		parameter.setStatus(OperationStatus.ADDNEW);
		IFormView type = FormFixture.show(parameter);
		addProperty(type, 0, "propname", "qty", "proptype", "2", "minimum", "1", "maximum", "9");
		addProperty(type, 1, "propname", "code", "proptype", "1", "pattern", "[A-Z]+");
		addProperty(type, 2, "propname", "rate", "proptype", "2", "minimum", "0", "exclusiveminimum", "true", "maximum", "1",
				"exclusivemaximum", "true");
		FormFixture.enter(type, "", "updateValue", "number", "j35", "name", "库存消息");
		FormFixture.invoke(type, "tbmain", "itemClick", item("bar_save", "save"));

		// Sorting by fseq returns the properties in the order they were added, so the list can be
		// compared with a fixed expectation.
		List<String> saved = DB.query(DBRoute.base, "SELECT p.fpropname, p.fnumberrange, p.fpattern FROM t_open_messagetype_cuttomtypepr p"
				+ " JOIN t_open_messagetype t ON t.fid = p.fid WHERE t.fnumber = ? ORDER BY p.fseq", new Object[] { "j35" }, rs -> {
					List<String> rows = new ArrayList<>();
					while (rs.next()) {
						rows.add(rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
					}
					return rows;
				});
		// Minimum 1 and maximum 9 are stored as "[1,9]", and 0 and 1 with both exclusive flags as
		// "(0,1)". A property with no range leaves its range empty, and one with no pattern ends
		// in a bare space, so neither column may come back null.
		assertEquals(Arrays.asList("qty [1,9] ", "code  [A-Z]+", "rate (0,1) "), saved);
	}

	/** Clicks the entry's new-row item, then enters the property in the dialog that it opens for the new row and confirms. */
	private static void addProperty(IFormView type, int row, String... fieldsAndValues) {
		FormFixture.invoke(type, "tbentry", "itemClick", item("bar_newentry", "newentry"));
		// The dialog gets the row index and the plugin's close callback, so confirming it writes
		// the entered values into that row. The index must be the row that the new-row click just
		// created.
		IFormView dialog = FormFixture.dialog(type, "open_message_customprop",
				new CloseCallBack(APIMessageTypePlugin.class.getName(), "addNewCustomProp"), Collections.singletonMap("currentRowIndex", row));
		FormFixture.enter(dialog, "", "updateValue", fieldsAndValues);
		FormFixture.invoke(dialog, "btnconfirm", "click");
	}

	private static Map<String, Object> item(String itemKey, String operationKey) {
		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", itemKey);
		item.put("operationKey", operationKey);
		return item;
	}
}
