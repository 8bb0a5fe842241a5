package kd.bos.form.plugin.billtype;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;

/**
 * A bill type lists the fields of its bill, each with the locks and visibility its control has on the
 * bill's form, for the type to override.
 */
public class BillTypeEditTest {

	@Test
	public void theFieldsOfTheChosenBillAreListedWithTheirLocks() {
		BaseShowParameter parameter = new BaseShowParameter();
		parameter.setFormId("bos_billtype");
		IFormView view = FormFixture.show(parameter);

		view.getModel().setValue("billformid", "botp_srcbill");

		int row = -1;
		for (int i = 0; i < view.getModel().getEntryRowCount("fieldcontrolentry"); i++) {
			row = "billno".equals(view.getModel().getValue("fieldkey", i)) ? i : row;
		}
		assertEquals(Boolean.FALSE, view.getModel().getValue("enabled", row));
		assertEquals(Boolean.TRUE, view.getModel().getValue("editenabled", row));
		assertEquals(Boolean.TRUE, view.getModel().getValue("vview", row));
	}
}
