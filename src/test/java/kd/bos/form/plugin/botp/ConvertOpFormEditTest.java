package kd.bos.form.plugin.botp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.entity.botp.runtime.ConvertOpRule;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.service.botp.ConvertServiceImplTest;

/**
 * The push dialog offers the targets and rules the push operation found, and pushes the selected rows.
 */
public class ConvertOpFormEditTest {

	@Test
	public void theChosenTargetBillIsMadeAndShown() {
		ConvertServiceImplTest.rule();
		FormFixture.page("rc_src", "rc_src", () -> new Control[0]);
		FormFixture.page("rc_tgt", "rc_tgt", () -> new Control[0]);
		FormFixture.page("rc_list", "rc_src", () -> new Control[] { FormFixture.keyed(new BillList(), "billlistap") });
		FormFixture.form("botp_convertop", new String[] { "fbill", "frule", "frelationorg", "showreport?" },
				() -> new Control[] { FormFixture.keyed(new ComboEdit(), "fbill"), FormFixture.keyed(new ComboEdit(), "frule"),
						FormFixture.keyed(new ComboEdit(), "frelationorg"), FormFixture.keyed(new Button(), "btnok") },
				ConvertOpFormEdit.class.getName());
		ListShowParameter listParameter = new ListShowParameter();
		listParameter.setFormId("rc_list");
		listParameter.setBillFormId("rc_src");
		IFormView list = FormFixture.show(listParameter);

		ConvertOpParameter op = new ConvertOpParameter();
		op.setOpType(ConvertOpType.Push);
		op.setEntityNumber("rc_src");
		ConvertBill bill = new ConvertBill();
		bill.setEntityNumber("rc_tgt");
		bill.getRules().add(new ConvertOpRule("rc_rule", "rc rule"));
		op.getBills().add(bill);
		op.setSelectedRows(new ListSelectedRowCollection());
		op.getSelectedRows().add(new ListSelectedRow(1L));
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("botp_convertop");
		parameter.setParentPageId(list.getPageId());
		parameter.setCustomParam("opparam", SerializationUtils.toJsonString(op));
		IFormView dialog = FormFixture.show(parameter);
		assertEquals("rc_tgt", dialog.getModel().getValue("fbill"));

		// the new bill is shown from the list, and the dialog closes
		String actions = FormFixture.invoke(dialog, "btnok", "click");
		assertTrue(actions, actions.contains("\"formId\":\"rc_tgt\"") && actions.contains("closeWindow"));
	}
}
