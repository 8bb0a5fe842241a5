package kd.bos.form.plugin;

import static kd.bos.form.FormFixture.keyed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.operate.listop.ListOperationTest;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

/**
 * The list's column dialog shows the list's columns and keeps the user's widths and visibility for the list.
 */
public class ListFieldsControlPluginTest {

	private static Map<String, Object> column(String key) {
		Map<String, Object> column = new HashMap<>();
		column.put("listFieldKey", key);
		column.put("caption", key);
		column.put("width", "100");
		column.put("textAlign", "left");
		column.put("visible", 63);
		column.put("fixed", false);
		column.put("class", "kd.bos.list.ListColumn");
		column.put("isHeaderField", true);
		return column;
	}

	private static EntryGrid grid() {
		EntryGrid grid = keyed(new EntryGrid(), "entryentity");
		grid.setEntryKey("entryentity");
		return grid;
	}

	@Test
	public void theColumnsChangedInTheDialogAreKeptForTheUser() {
		FormFixture.form("lfc_bill", new String[] { "billno", "remark" }, () -> new Control[0]);
		FormFixture.form("lfc_dialog", new String[] { "entryentity.ffieldkey", "entryentity.ffieldname",
				"entryentity.fwidth", "entryentity.ffixed?", "entryentity.falign", "entryentity.fvisiblevalue",
				"entryentity.fvisible", "entryentity.fclass", "entryentity.fisheader", "sumfieldsentry.fieldname" },
				() -> new Control[] { keyed(new Tab(), "tabap"), grid(),
						keyed(new Toolbar(), "advcontoolbarap"), keyed(new Button(), "btnok") },
				ListFieldsControlPlugin.class.getName());
		FormShowParameter list = new FormShowParameter();
		list.setFormId("lfc_bill");
		IFormView opener = FormFixture.show(list);
		List<Map<String, Object>> columns = new ArrayList<>();
		columns.add(column("billno"));
		columns.add(column("remark"));
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("lfc_dialog");
		parameter.setParentPageId(opener.getPageId());
		parameter.setCustomParam("entityId", "lfc_bill");
		parameter.setCustomParam("listColumns", columns);
		parameter.setCustomParam("ListFieldsControlKey", "lfc_bill_columns");
		parameter.setCustomParam("UserSummaryFieldsKey", "lfc_bill_sum");
		parameter.setCloseCallBack(new CloseCallBack(ListOperationTest.Receiver.class.getName(), "columns"));
		IFormView dialog = FormFixture.show(parameter);
		assertEquals("remark", dialog.getModel().getValue("ffieldkey", 1));

		dialog.getModel().setValue("fwidth", "240", 1);
		dialog.getModel().setValue("fvisible", true, 0);
		ListOperationTest.returned.clear();
		FormFixture.invoke(dialog, "btnok", "click");

		String setting = UserConfigServiceHelper.getSetting(1L, "lfc_bill_columns");
		assertTrue(setting, setting.contains("\"width\":\"240\"") && setting.contains("\"visible\":0"));
		assertEquals("columns", ListOperationTest.returned.get(0));
	}
}
