package kd.bos.filter.mcontrol;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.context.RequestContext;

/**
 * The mobile filter and sort panel reads the fields of the bill it is set to.
 */
public class MobFilterSortTest {

	@Test
	public void anotherBillFormGivesThatBillsEntity() {
		RequestContext.getOrCreate().setUserId("1");
		MobFilterSort filterSort = new MobFilterSort();
		filterSort.setBillFormId("demo_bill1");
		assertEquals("demo_bill1", filterSort.getEntityType().getName());

		filterSort.setBillFormId("demo_bill2");
		assertEquals("demo_bill2", filterSort.getEntityType().getName());
	}
}
