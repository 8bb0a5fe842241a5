package kd.bos.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;

public class EntityItemTypesTest {

	@Test
	public void entityTypeSurvivesAJsonRoundTrip() {
		BillEntityType bill = new BillEntityType("ei_bill");
		bill.setAlias("t_ei_bill");
		TextProp billno = new TextProp();
		billno.setName("billno");
		billno.setMaxLenth(30);
		billno.setDisplayName(new LocaleString("单号"));
		bill.registerSimpleProperty(billno);
		EntryType entry = new EntryType();
		entry.setName("entry");
		AmountProp amount = new AmountProp();
		amount.setName("amount");
		amount.setScale(2);
		entry.registerSimpleProperty(amount);
		bill.registerCollectionProperty(new EntryProp("entry", entry));

		String json = EntityItemTypes.toJsonString(bill);
		BillEntityType copy = (BillEntityType) EntityItemTypes.fromJsonString(json);

		assertEquals("t_ei_bill", copy.getAlias());
		assertEquals(30, ((TextProp) copy.findProperty("billno")).getMaxLenth());
		assertTrue(copy.findProperty("amount") instanceof AmountProp);
		assertEquals(2, ((AmountProp) copy.findProperty("amount")).getScale());
		assertEquals("entry", copy.findProperty("amount").getParent().getName());
	}
}
