/*
 * Opens the demo_showpara bill and clicks buttonap1; the returned actions must contain the licence
 * text, which shows that the click went on to show a bill.
 */
package kd.bos.plugin.sample.bizcase;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;

public class FormShowParaSampleTest {

	@Test
	public void theButtonShowsANewBillOfTheSameForm() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("fs");
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("demo_showpara");
		IFormView view = FormFixture.show(parameter);

		// the new bill is shown behind the licence check, which the licence stand-in refuses
		String actions = FormFixture.invoke(view, "buttonap1", "click");
		assertTrue(actions, actions.contains("许可"));
	}
}
