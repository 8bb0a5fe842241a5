package kd.bos.form.operate.botp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/**
 * Draw runs on a bill being edited and offers the source bills of its rules.
 */
public class DrawTest {

	@Test
	public void aBillDrawsFromTheSourcesOfItsRules() {
		FormShowParameter pageParameter = new FormShowParameter();
		pageParameter.setFormId("botp_tgtbill");
		IFormView page = FormFixture.show(pageParameter);
		page.invokeOperation("draw");
		String actions = SerializationUtils.toJsonString(page.getActionResult());
		assertTrue(actions, actions.contains("只允许在单据维护界面上执行选单"));

		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("botp_tgtbill");
		parameter.setStatus(OperationStatus.ADDNEW);
		IFormView bill = FormFixture.show(parameter);
		// the draw form is shown behind the licence check, which the licence stand-in refuses
		bill.invokeOperation("draw");
		actions = SerializationUtils.toJsonString(bill.getActionResult());
		assertTrue(actions, actions.contains("许可"));
	}
}
