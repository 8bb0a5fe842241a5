/*
 * Opens demo_bill1 as a new bill in a form fixture, runs save through the page with different
 * numbers and amounts, and reads back the page's JSON output. The same view is reused, so each
 * save starts from the previous values. An amount over the limit makes the save ask for
 * confirmation; the answer is sent through afterConfirm, which completes the save.
 */
package kd.bos.service.operation.validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.SessionManager;

public class ConfiguredValidatorsTest {

	/** What the page shows after a save of the number and amount. */
	private static String save(IFormView view, String billno, int amount) {
		view.getModel().setValue("billno", billno);
		view.getModel().setValue("amount", BigDecimal.valueOf(amount));
		// Collects and discards results already pending, so the JSON that follows holds only this
		// save's output.
		view.getActionResult();
		view.invokeOperation("save");
		return SerializationUtils.toJsonString(view.getActionResult());
	}

	/** The sample source bill's save checks its number and amount, and asks about a large amount, saving it on yes. */
	@Test
	public void theSaveChecksNumberAndAmountAndAsksAboutALargeOne() {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("demo_bill1");
		parameter.setStatus(OperationStatus.ADDNEW);
		IFormView view = FormFixture.show(parameter);

		// Empty number, then negative amount, then badly formed number; each save's JSON must
		// contain the matching validator message.
		assertTrue(save(view, "", 1).contains("请填写“单据编号”"));
		assertTrue(save(view, "VD-1", -1).contains("金额不能小于0"));
		assertTrue(save(view, "bad number", 1).contains("如D-1"));
		// 200000 is above the limit named in the prompt, so the save asks instead of writing or
		// failing.
		String asked = save(view, "VD-1", 200000);
		assertTrue(asked, asked.contains("showConfirm") && asked.contains("金额超过100000"));
		// Commits the session cache so the confirm call below finds the page state left by the
		// question.
		SessionManager.getCurrent().commitCache();
		// Answers the "validationwarn" callback with Yes, which lets the pending save go through.
		String answered = FormFixture.invoke(view, "", "afterConfirm", "validationwarn", MessageBoxResult.Yes.getValue(), "");

		assertTrue(answered, answered.contains("保存成功"));
		// Exactly one row with number VD-1 and amount 200000 proves the confirmed save wrote the
		// large amount.
		assertEquals(Integer.valueOf(1), DB.query(DBRoute.basedata, "SELECT COUNT(*) FROM t_demo_bill1 WHERE fbillno = ? AND famount = ?",
				new Object[] { "VD-1", 200000 }, rs -> rs.next() ? rs.getInt(1) : 0));
	}
}
