package kd.bos.entity.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;

/**
 * A shipped bill's page runs its operations as the program does: the view finds each operation's class through
 * FormOperateTypes by the operation's type, and the class hands the bill to the operation service.
 */
public class BillOperationTest {

	private static IFormView newBill(BillShowParameter parameter, String formId, String billno) {
		RequestContext.getOrCreate().setUserId("1");
		parameter.setFormId(formId);
		parameter.setStatus(OperationStatus.ADDNEW);
		IFormView view = parameter.createViewForWebApi();
		view.getModel().createNewData();
		view.getModel().setValue("billno", billno);
		return view;
	}

	private static String status(Object id) {
		return DB.query(DBRoute.basedata, "SELECT fbillstatus FROM t_demo_bill2 WHERE fid = ?", new Object[] { id },
				rs -> rs.next() ? rs.getString(1) : null);
	}

	/** The sample target bill is saved, then the page edits it; status operations move its status. */
	@Test
	public void aNewBillIsSavedThenSubmitted() {
		BillShowParameter parameter = new BillShowParameter();
		IFormView view = newBill(parameter, "demo_bill2", "BO-1");

		OperationResult saved = view.invokeOperation("save");

		assertTrue(String.valueOf(saved.getAllErrorOrValidateInfo()), saved.isSuccess());
		Object id = view.getModel().getDataEntity().getPkValue();
		assertEquals(id, saved.getSuccessPkIds().get(0));
		assertEquals("A", status(id));
		assertEquals(id, parameter.getPkId());
		assertEquals(OperationStatus.EDIT, parameter.getStatus());
		assertTrue(view.invokeOperation("submit").isSuccess());
		assertEquals("B", status(id));
	}
}
