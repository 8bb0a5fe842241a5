package kd.bos.service.earlywarn.impl;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;

public class DefaultBillMessageCompilerTest {

	/**
	 * The sample source bill's warning message shows its fields and entry rows, the values of
	 * several entry rows set apart; an unknown name stays as it is.
	 */
	@Test
	public void aWarningMessageShowsTheBillsFieldsAndEntryRows() {
		RequestContext.getOrCreate().setUserId("1");
		DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType("demo_bill1"));
		bill.set("billno", "EW-1");
		bill.getDynamicObjectCollection("entryentity").addNew().set("qty", new BigDecimal(2));
		bill.getDynamicObjectCollection("entryentity").addNew().set("qty", new BigDecimal(3));

		String message = new DefaultBillMessageCompiler().getSingleMessage("{billno}: {entryentity.qty} {nosuch}",
				Arrays.asList("billno", "entryentity.qty", "nosuch"), bill, null);

		assertEquals("EW-1: 2，3 {nosuch}", message);
	}
}
