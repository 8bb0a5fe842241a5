package kd.bos.servicehelper;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;

public class TimeServiceHelperTest {

	@After
	public void clearZone() {
		System.clearProperty("system.timezone");
	}

	@Test
	public void orgTimeIsWrittenAndReadInTheSystemZone() throws Exception {
		System.setProperty("system.timezone", "Asia/Shanghai");
		Date noonUtc = new Date(1700049600000L); // 2023-11-15 12:00:00 UTC
		assertEquals("2023-11-15 20:00:00", TimeServiceHelper.formatOrgTime(noonUtc, 1L));
		assertEquals(noonUtc, TimeServiceHelper.parseOrgTime("2023-11-15 20:00:00", 1L));
		// a given format is read in the zone too: midnight in Shanghai is 16:00 UTC the day before
		assertEquals(1699977600000L,
				TimeServiceHelper.parseUserTime("2023-11-15", 2L, new SimpleDateFormat("yyyy-MM-dd")).getTime());
	}
}
