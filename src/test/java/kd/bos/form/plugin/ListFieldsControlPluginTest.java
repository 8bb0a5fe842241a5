/*
 * The test opens a list page, then the column dialog as its child, passing the columns and two
 * setting keys as custom params. It edits two rows and clicks OK. It then reads the user's stored
 * setting and the value the close callback returned.
 */
package kd.bos.form.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.form.operate.listop.ListOperationTest;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

/**
 * The list's column dialog shows the list's columns and keeps the user's widths and visibility for the list.
 */
public class ListFieldsControlPluginTest {

	/**
	 * Builds a column map in the shape the dialog's listColumns param carries. Each column starts
	 * with width "100" and visible 63, so the saved "240" and 0 come from the dialog.
	 */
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

	@Test
	public void theColumnsChangedInTheDialogAreKeptForTheUser() {
		// The setting is read back for user 1, so the dialog must run as that user.
		RequestContext.getOrCreate().setUserId("1");
		ListShowParameter list = new ListShowParameter();
		list.setBillFormId("botp_srcbill");
		IFormView opener = FormFixture.show(list);
		List<Map<String, Object>> columns = new ArrayList<>();
		columns.add(column("billno"));
		columns.add(column("billstatus"));
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_listfieldscontrol");
		parameter.setParentPageId(opener.getPageId());
		parameter.setCustomParam("entityId", "botp_srcbill");
		parameter.setCustomParam("listColumns", columns);
		parameter.setCustomParam("ListFieldsControlKey", "botp_srcbill_columns");
		parameter.setCustomParam("UserSummaryFieldsKey", "botp_srcbill_sum");
		// The callback goes to ListOperationTest.Receiver, which records the action id "columns"
		// and the returned value in ListOperationTest.returned.
		parameter.setCloseCallBack(new CloseCallBack(ListOperationTest.Receiver.class.getName(), "columns"));
		IFormView dialog = FormFixture.show(parameter);
		// Row index 1 is the second column passed, so the rows keep the given order.
		assertEquals("billstatus", dialog.getModel().getValue("ffieldkey", 1));

		dialog.getModel().setValue("fwidth", "240", 1);
		dialog.getModel().setValue("fvisible", true, 0);
		// returned is a shared static list, so it is cleared before the click that fills it.
		ListOperationTest.returned.clear();
		FormFixture.invoke(dialog, "btnok", "click");

		// Stored under the ListFieldsControlKey value passed to the dialog.
		String setting = UserConfigServiceHelper.getSetting(1L, "botp_srcbill_columns");
		assertTrue(setting, setting.contains("\"width\":\"240\"") && setting.contains("\"visible\":0"));
		assertEquals("columns", ListOperationTest.returned.get(0));
	}
}
