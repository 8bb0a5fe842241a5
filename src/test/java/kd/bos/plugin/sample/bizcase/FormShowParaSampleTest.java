package kd.bos.plugin.sample.bizcase;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;

public class FormShowParaSampleTest {

	@Test
	public void theButtonShowsANewBillOfTheSameForm() {
		FormFixture.form("fs_bill", new String[0], () -> new Control[] { FormFixture.keyed(new Button(), "buttonap1"),
				FormFixture.keyed(new BasedataEdit(), "org"), FormFixture.keyed(new BasedataEdit(), "itemclassfield"),
				FormFixture.keyed(new BasedataEdit(), "currencyfield"),
				FormFixture.keyed(new BasedataEdit(), "materielfield") }, FormShowParaSample.class.getName());
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("fs_bill");
		IFormView view = FormFixture.show(parameter);

		// the new bill is shown behind the licence check, which the licence stand-in refuses
		String actions = FormFixture.invoke(view, "buttonap1", "click");
		assertTrue(actions, actions.contains("许可"));
	}
}
