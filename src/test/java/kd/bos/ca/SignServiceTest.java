package kd.bos.ca;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.ca.SignInfo;

public class SignServiceTest {

	@Test
	public void productsBefore4UseTheDefaultLicenceCode() {
		assertEquals("CP_IDA", SignService.getCaLicneseCode("sst_bill", null));
		assertEquals("CP_IDA", SignService.getCaLicneseCode("sst_bill", "3.9"));
	}

	@Test
	public void aBillSignedAgainKeepsOnlyItsLatestSignature() {
		RequestContext.getOrCreate().setUserId("7");
		RequestContext.get().setOrgId(100000L);
		BillEntityType bill = new BillEntityType("sst_signbill");
		bill.setAlias("t_sst_bill");
		bill.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		EntityTypeFixture.register(bill);
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_sst_bill (fid BIGINT PRIMARY KEY)");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_sst_bill_SN (fid BIGINT, FUserId VARCHAR, FClearText VARCHAR,"
				+ " FSignText VARCHAR, FOrgID BIGINT)");
		DB.execute(DBRoute.basedata, "MERGE INTO t_sst_bill VALUES (31)");

		SignService.saveSignMessage("sst_signbill", Collections.singletonMap(31L, "sign1"), Collections.singletonMap(31L, "text1"));
		SignService.saveSignMessage("sst_signbill", Collections.singletonMap(31L, "sign2"), Collections.singletonMap(31L, "text2"));

		SignInfo info = SignService.getSignText("sst_signbill", 31L);
		assertEquals("sign2 text2 7 100000", info.getSignText() + " " + info.getClearText() + " " + info.getUserId() + " " + info.getOrgId());
		assertEquals(1, (int) DB.query(DBRoute.basedata, "SELECT count(*) FROM t_sst_bill_SN WHERE fid = 31", rs -> rs.next() ? rs.getInt(1) : -1));
	}

	@Test(expected = NumberFormatException.class)
	public void aProductVersionThatIsNoNumberIsRefused() {
		SignService.getCaLicneseCode("sst_bill", "V4");
	}
}
