package kd.bos.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.FmtField;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;

public class NumberFormatProviderTest {

	private final MainEntityType type = new MainEntityType("report");
	private final AmountProp amount = new AmountProp();
	private final DecimalProp rate = new DecimalProp();
	private final DateProp plandate = new DateProp();

	@Before
	public void signedIn() {
		RequestContext.getOrCreate().setUserId("1");
	}

	private NumberFormatProvider provider(DynamicObjectCollection rows) {
		amount.setName("amount");
		rate.setName("rate");
		rate.setScale(4);
		plandate.setName("plandate");
		type.registerSimpleProperty(amount);
		type.registerSimpleProperty(rate);
		type.registerSimpleProperty(plandate);
		return new NumberFormatProvider(Arrays.asList(new FmtField(plandate, "plandate", null), new FmtField(amount, "amount", null),
				new FmtField(rate, "rate", null)), rows, null, 0, false);
	}

	@Test
	public void amountsTakeMainCurrencyPrecisionAndDecimalsTheirScale() {
		DynamicObjectCollection rows = new DynamicObjectCollection(type, null);
		NumberFormatProvider provider = provider(rows);
		DynamicObject row = new DynamicObject(type);
		row.set("amount", new BigDecimal("12.345"));
		row.set("rate", new BigDecimal("0.5"));
		rows.add(row);

		NumberPrecision amountPrecision = provider.getFormatPrecision("amount", row);
		assertEquals(2, amountPrecision.getPrecision());
		assertEquals(new BigDecimal("12.345"), amountPrecision.getResult());
		assertEquals(4, provider.getFormatPrecision("rate", row).getPrecision());

		// a zero that the field does not show gives no precision at all
		row.set("rate", BigDecimal.ZERO);
		assertNull(provider.getFormatPrecision("rate", row));
	}
}
