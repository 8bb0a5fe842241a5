package kd.bos.form.plugin.botp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.entity.botp.runtime.ConvertOpRule;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;

/**
 * The push dialog offers the targets and rules the push operation found, and pushes the selected rows.
 */
public class ConvertOpFormEditTest {

	@Test
	public void theChosenTargetBillIsMadeAndShown() {
		DB.execute(DBRoute.basedata, "MERGE INTO t_botp_srcbill (fid, fbillno, fbillstatus) KEY (fid) VALUES (?, ?, ?)",
				new Object[] { 3121, "CO-1", "A" });
		DB.execute(DBRoute.basedata, "MERGE INTO t_botp_srcbill_e (fentryid, fid, fseq, fqty) KEY (fentryid) VALUES (?, ?, ?, ?)",
				new Object[] { 31211, 3121, 1, 2 });
		ListShowParameter listParameter = new ListShowParameter();
		listParameter.setBillFormId("botp_srcbill");
		IFormView list = FormFixture.show(listParameter);

		ConvertOpParameter op = new ConvertOpParameter();
		op.setOpType(ConvertOpType.Push);
		op.setEntityNumber("botp_srcbill");
		ConvertBill bill = new ConvertBill();
		bill.setEntityNumber("botp_tgtbill");
		bill.getRules().add(new ConvertOpRule("botp_srcbill_tgtbill", "源单下推目标单"));
		op.getBills().add(bill);
		op.setSelectedRows(new ListSelectedRowCollection());
		op.getSelectedRows().add(new ListSelectedRow(3121L));
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("botp_convertop");
		parameter.setParentPageId(list.getPageId());
		parameter.setCustomParam("opparam", SerializationUtils.toJsonString(op));
		IFormView dialog = FormFixture.show(parameter);
		assertEquals("botp_tgtbill", dialog.getModel().getValue("fbill"));

		// the new bill is shown from the list, and the dialog closes
		String actions = FormFixture.invoke(dialog, "btnok", "click");
		assertTrue(actions, actions.contains("\"formId\":\"botp_tgtbill\"") && actions.contains("closeWindow"));
	}
}
