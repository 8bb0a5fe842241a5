package kd.bos.param;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.MainEntityType;

public class ParameterWriterTest {

	@Test
	public void aSavedBillParameterIsMergedAndReadBackPastTheCaches() {
		RequestContext.getOrCreate().setAccountId("pw_acct");
		MainEntityType tpl = new MainEntityType("bos_billparametertpl");
		tpl.registerProperty("isviewbill", Boolean.class, false, false);
		tpl.registerProperty("maxreturndata", Integer.class, 0, false);
		EntityTypeFixture.register(tpl);
		BillEntityType bill = new BillEntityType();
		bill.setName("pw_bill");
		bill.setBillParameter("bos_billparametertpl");
		EntityTypeFixture.register(bill);

		ParameterWriter.saveBillParameter("pw_bill", Collections.singletonMap("maxreturndata", 500));
		assertEquals(500, ParameterReader.getBillParameter("pw_bill").getInt("maxreturndata"));
		ParameterWriter.saveBillParameter("pw_bill", Collections.singletonMap("isviewbill", true));
		assertEquals(500, ParameterReader.getBillParameter("pw_bill").getInt("maxreturndata"));
		assertTrue(ParameterReader.getBillParameter("pw_bill").getBoolean("isviewbill"));
	}
}
