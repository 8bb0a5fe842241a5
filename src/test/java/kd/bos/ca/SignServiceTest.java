package kd.bos.ca;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SignServiceTest {

	@Test
	public void productsBefore4UseTheDefaultLicenceCode() {
		assertEquals("CP_IDA", SignService.getCaLicneseCode("sst_bill", null));
		assertEquals("CP_IDA", SignService.getCaLicneseCode("sst_bill", "3.9"));
	}

	@Test(expected = NumberFormatException.class)
	public void aProductVersionThatIsNoNumberIsRefused() {
		SignService.getCaLicneseCode("sst_bill", "V4");
	}
}
