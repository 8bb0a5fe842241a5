/*
 * Builds a currency bill and an amount bill with MetadataDaoTest.bill and the add helper, then
 * saves both. It then asks NumberFormatProvider for the display precision of one amount row whose
 * currency is an object built in memory. The add helper is public and is also used by
 * BasedataFieldTest.
 */
package kd.bos.metadata.entity.businessfield;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.datamodel.FmtField;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.property.DecimalProp;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataDaoTest;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.IntegerField;

/** Amounts of a form are shown with their currency's precision. */
public class AmountFieldTest {

	/** Adds the field to the form's entity, on the column f + key. */
	public static <T extends Field<?>> T add(AbstractMetadata[] form, T field, String key) {
		// The field's parent is item 0, the root that bill creates. Its id is entity id + "_" +
		// key, so key amount on kdtest_amt gives id kdtest_amt_amount on column famount.
		EntityMetadata entity = (EntityMetadata) form[1];
		field.setId(entity.getId() + "_" + key);
		field.setKey(key);
		field.setParentId(entity.getItems().get(0).getId());
		field.setFieldName("f" + key);
		entity.getItems().add(field);
		return field;
	}

	@Test
	public void anAmountTakesItsCurrencysPrecision() {
		RequestContext.getOrCreate().setUserId("1");
		AbstractMetadata[] currencies = MetadataDaoTest.bill("kdtest_cur", "fnumber", "fsign");
		((EntityMetadata) currencies[1]).getItems().get(1).setKey("number");
		((EntityMetadata) currencies[1]).getItems().get(2).setKey("sign");
		// Adds integer fields amtprecision and priceprecision to the currency bill, on columns
		// famtprecision and fpriceprecision.
		add(currencies, new IntegerField(), "amtprecision");
		add(currencies, new IntegerField(), "priceprecision");
		new MetadataWriter("BillFormModel").save(currencies);
		AbstractMetadata[] bill = MetadataDaoTest.bill("kdtest_amt");
		add(bill, new BasedataField(), "currency").setBaseEntityId("kdtest_cur");
		// The currency field id kdtest_amt_currency is the id that add gave the currency field on
		// the line above, which links the amount to that field.
		add(bill, new AmountField(), "amount").setCurrencyFieldId("kdtest_amt_currency");
		new MetadataWriter("BillFormModel").save(bill);
		// This currency is never saved; it exists only in memory, with sign Y and amtprecision 0.
		DynamicObject yen = new DynamicObject(EntityMetadataCache.getDataEntityType("kdtest_cur"));
		yen.set("number", "JPY");
		yen.set("sign", "Y");
		yen.set("amtprecision", 0);
		MainEntityType type = EntityMetadataCache.getDataEntityType("kdtest_amt");
		DynamicObject row = new DynamicObject(type);
		row.set("currency", yen);
		row.set("amount", new BigDecimal("1234.567"));
		DecimalProp amount = (DecimalProp) type.getProperty("amount");

		// The provider gets one formatted field and a collection that holds only this row, and the
		// same row is passed as both row arguments.
		NumberPrecision shown = new NumberFormatProvider(
				Collections.singletonList(new FmtField(amount, "amount", amount.getControlPropName())),
				new DynamicObjectCollection(type, null, Collections.singletonList(row))).getFormatPrecision("amount", row, row);

		// The amount 1234.567 has three decimals, but the precision comes back as the currency's
		// amtprecision, 0, together with its sign Y.
		assertEquals(0, shown.getPrecision());
		assertEquals("Y", shown.getSign());
	}
}
