package kd.bos.ca;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.ca.SignInfo;

public class SignServiceTest {

	@Test
	public void productsBefore4UseTheDefaultLicenceCode() {
		assertEquals("CP_IDA", SignService.getCaLicneseCode("sst_bill", null));
		assertEquals("CP_IDA", SignService.getCaLicneseCode("sst_bill", "3.9"));
	}

	/**
	 * The target sample bill signed twice keeps its latest signature. Its sign table is made here as saving a scheme in
	 * the signature schemes' list makes it: that save stops before, its scheme (a stand-in) having no table to go to.
	 */
	@Test
	public void aBillSignedAgainKeepsOnlyItsLatestSignature() {
		RequestContext.getOrCreate().setUserId("7");
		RequestContext.get().setOrgId(100000L);
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_demo_bill2_SN (fid BIGINT NOT NULL PRIMARY KEY, FClearText CLOB,"
				+ " FSignText VARCHAR(500), FUserId VARCHAR(20), FOrgID BIGINT)");
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill2 (fid, fbillno) KEY (fid) VALUES (7701, 'SN-1')");

		SignService.saveSignMessage("demo_bill2", Collections.singletonMap(7701L, "sign1"), Collections.singletonMap(7701L, "text1"));
		SignService.saveSignMessage("demo_bill2", Collections.singletonMap(7701L, "sign2"), Collections.singletonMap(7701L, "text2"));

		SignInfo info = SignService.getSignText("demo_bill2", 7701L);
		assertEquals("sign2 text2 7 100000", info.getSignText() + " " + info.getClearText() + " " + info.getUserId() + " " + info.getOrgId());
		assertEquals(1, (int) DB.query(DBRoute.basedata, "SELECT count(*) FROM t_demo_bill2_SN WHERE fid = 7701", rs -> rs.next() ? rs.getInt(1) : -1));
	}

	@Test(expected = NumberFormatException.class)
	public void aProductVersionThatIsNoNumberIsRefused() {
		SignService.getCaLicneseCode("sst_bill", "V4");
	}
}
