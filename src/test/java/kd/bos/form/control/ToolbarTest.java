/*
 * Opens demo_bill2 as a new bill and clicks the save and then the submit item of its main toolbar
 * through the form service. The stored row's status is then checked.
 */
package kd.bos.form.control;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;

/**
 * A click on a toolbar item of the shipped target sample bill runs the item's operation on the page.
 */
public class ToolbarTest {

	@Test
	public void anItemsClickRunsItsOperation() {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("demo_bill2");
		parameter.setStatus(OperationStatus.ADDNEW);
		IFormView bill = FormFixture.show(parameter);

		FormFixture.invoke(bill, "tbmain", "itemClick", item("bar_save", "save"));
		// After the request, the saved entity's primary key is read from the page the session
		// holds, not from the earlier view.
		Object id = FormFixture.current(bill).getModel().getDataEntity().getPkValue();
		FormFixture.invoke(bill, "tbmain", "itemClick", item("bar_submit", "submit"));

		// The submitted row is found by that saved id, and its status must read B.
		assertEquals("B", DB.query(DBRoute.basedata, "SELECT fbillstatus FROM t_demo_bill2 WHERE fid = ?",
				new Object[] { id }, rs -> rs.next() ? rs.getString(1) : null));
	}

	/**
	 * Arguments of an itemClick: the clicked item's key and the operation it runs.
	 */
	private static Map<String, Object> item(String itemKey, String operationKey) {
		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", itemKey);
		item.put("operationKey", operationKey);
		return item;
	}
}
