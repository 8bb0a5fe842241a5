package kd.bos.param;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import kd.bos.context.RequestContext;

public class ParameterWriterTest {

	/** The parameters of the operations' bill. */
	@Test
	public void aSavedBillParameterIsMergedAndReadBackPastTheCaches() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setAccountId("pw_acct");

		ParameterWriter.saveBillParameter("opf_bill", Collections.singletonMap("maxreturndata", 500));
		assertEquals(500, ParameterReader.getBillParameter("opf_bill").getInt("maxreturndata"));
		ParameterWriter.saveBillParameter("opf_bill", Collections.singletonMap("isviewbill", true));
		assertEquals(500, ParameterReader.getBillParameter("opf_bill").getInt("maxreturndata"));
		assertTrue(ParameterReader.getBillParameter("opf_bill").getBoolean("isviewbill"));
	}
}
