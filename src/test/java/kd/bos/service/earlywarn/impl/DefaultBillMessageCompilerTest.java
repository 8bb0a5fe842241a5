package kd.bos.service.earlywarn.impl;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;

public class DefaultBillMessageCompilerTest {

	@Test
	public void aWarningMessageShowsTheBillsFieldsAndEntryRows() {
		MainEntityType type = new MainEntityType("ew_bill");
		TextProp billno = new TextProp();
		billno.setName("billno");
		type.registerSimpleProperty(billno);
		EntryType entry = new EntryType();
		entry.setName("entryentity");
		DecimalProp qty = new DecimalProp();
		qty.setName("qty");
		entry.registerSimpleProperty(qty);
		type.registerCollectionProperty(new EntryProp("entryentity", entry));
		DynamicObject bill = new DynamicObject(type);
		bill.set("billno", "EW-1");
		bill.getDynamicObjectCollection("entryentity").addNew().set("qty", new BigDecimal(2));

		String message = new DefaultBillMessageCompiler().getSingleMessage("{billno}: {entryentity.qty} {nosuch}",
				Arrays.asList("billno", "entryentity.qty", "nosuch"), bill, null);

		assertEquals("EW-1: 2 {nosuch}", message);
	}
}
