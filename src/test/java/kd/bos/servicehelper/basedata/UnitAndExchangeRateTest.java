/*
 * Inserts exchange rates and unit conversions and checks that BaseDataServiceHelper picks the rate
 * in effect on a date, gives the reverse direction from the row's indirect rate, and chains unit
 * conversions through an intermediate unit.
 */
package kd.bos.servicehelper.basedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class UnitAndExchangeRateTest {

	@Test
	public void ratesInEffectOnTheDateAreReadBothWays() throws Exception {
		RequestContext.getOrCreate().setUserId("1");
		// table 9301: currency 2 to 1, 7.0 from 2024-01-01, 7.2 from 2024-06-01
		DB.execute(DBRoute.basedata, "INSERT INTO T_BD_EXRATE (FID, FEXCTABLE, FORGCUR, FCUR, FENABLE, FEFFECTDATE, FEXCVAL,"
				+ " FINDIRECTEXRATE) VALUES (?, ?, ?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { 9302, 9301, 2, 1, "1", LocalDate.parse("2024-01-01"), 7.0, 0.142857, 9303, 9301, 2, 1, "1",
				LocalDate.parse("2024-06-01"), 7.2, 0.138889 });
		// The March date falls after the first rate's start and before the second's.
		Date march = new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-15");

		// Currency 2 to 1 in March gives 7.0; compareTo ignores scale, so 7.0 and 7.00 count as
		// equal.
		assertEquals(0, new BigDecimal("7.0").compareTo(BaseDataServiceHelper.getExchangeRate(9301L, 2L, 1L, march)));
		// The current date is past the later row's start, so 7.2 applies.
		assertEquals(0, new BigDecimal("7.2").compareTo(BaseDataServiceHelper.getExchangeRate(9301L, 2L, 1L, new Date())));
		// The reverse direction, 1 to 2, gives the row's stored indirect rate 0.142857, not a
		// value computed from 7.0.
		assertEquals(0, new BigDecimal("0.142857").compareTo(BaseDataServiceHelper.getExchangeRate(9301L, 1L, 2L, march)));
		// With the flag true and currencies 2 then 1, the quote-type call also returns the
		// indirect rate.
		assertEquals(0, new BigDecimal("0.142857")
				.compareTo(BaseDataServiceHelper.getExchangeRateByQuoteType(2L, 1L, 9301L, march, true)));
		// With the flag false and the currencies swapped, it returns the same 0.142857.
		assertEquals(0, new BigDecimal("0.142857")
				.compareTo(BaseDataServiceHelper.getExchangeRateByQuoteType(1L, 2L, 9301L, march, false)));
		// No rate exists for currency 3, so the result is null.
		assertNull(BaseDataServiceHelper.getExchangeRate(9301L, 2L, 3L, march));
	}

	@Test
	public void unitsConvertThroughAChainOfGeneralRates() {
		RequestContext.getOrCreate().setUserId("1");
		// units 9311 t, 9312 kg, 9313 g: 1 t = 1000 kg, 1 kg = 1000 g
		DB.execute(DBRoute.basedata, "INSERT INTO T_BD_MEASUREUNITS (FID, FNUMBER, FPRECISION) VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?)",
				new Object[] { 9311, "t", 2, 9312, "kg", 2, 9313, "g", 0 });
		// Two general conversions (type "1"): t to kg at 1000/1 and kg to g at 1000/1; there is no
		// direct t to g row.
		DB.execute(DBRoute.basedata, "INSERT INTO T_BD_MEASUREUNITCONV (FID, FSRCMUID, FDESMUID, FNUMERATOR, FDENOMINATOR,"
				+ " FCONVERTTYPE) VALUES (?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?)",
				new Object[] { 9314, 9311, 9312, 1000, 1, "1", 9315, 9312, 9313, 1000, 1, "1" });

		// t to g is chained through kg: 1000 × 1000 = 1000000 over 1.
		DynamicObject tToG = BaseDataServiceHelper.getMUConv(-1L, 9311L, 9313L);
		assertEquals(1000000, tToG.getInt("numerator"));
		assertEquals(1, tToG.getInt("denominator"));
		// g to kg runs against the kg to g row, so numerator and denominator swap to 1 over 1000.
		DynamicObject gToKg = BaseDataServiceHelper.getMUConv(-1L, 9313L, 9312L);
		assertEquals(1, gToKg.getInt("numerator"));
		assertEquals(1000, gToKg.getInt("denominator"));
	}
}
