/*
 * Builds a NumberFormatProvider over a demo_bill1 row collection with format fields for date and
 * amount, then asks it for the precision of a row's amount. A non-zero amount gives the property's
 * scale and leaves the value unrounded. A zero amount gives no precision at all.
 */
package kd.bos.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.FmtField;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.property.DecimalProp;

public class NumberFormatProviderTest {

	/** The amount (of scale 2) and date of rows of the source sample bill. */
	@Test
	public void decimalsTakeTheirScaleAndAZeroNotShownHasNone() {
		RequestContext.getOrCreate().setUserId("1");
		MainEntityType type = EntityMetadataCache.getDataEntityType("demo_bill1");
		DecimalProp amount = (DecimalProp) type.findProperty("amount");
		DynamicObjectCollection rows = new DynamicObjectCollection(type, null);
		NumberFormatProvider provider = new NumberFormatProvider(Arrays.asList(new FmtField(type.findProperty("date"), "date", null),
				new FmtField(amount, "amount", null)), rows, null, 0, false);
		DynamicObject row = new DynamicObject(type);
		row.set("amount", new BigDecimal("12.345"));
		// The row is added to the collection after the provider was built on it.
		rows.add(row);

		NumberPrecision precision = provider.getFormatPrecision("amount", row);
		assertEquals(2, precision.getPrecision());
		// 12.345 keeps three places in the result though the precision is 2, so the provider
		// reports the scale without rounding the value.
		assertEquals(new BigDecimal("12.345"), precision.getResult());

		row.set("amount", BigDecimal.ZERO);
		// Zero on the same row gives null, so callers must handle a missing precision.
		assertNull(provider.getFormatPrecision("amount", row));
	}
}
