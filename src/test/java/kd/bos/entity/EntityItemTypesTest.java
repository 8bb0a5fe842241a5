/*
 * Serializes the demo_bill1 entity type to JSON with EntityItemTypes and reads it back. The test
 * checks that the table alias, a localized display name, a decimal property's type and column
 * alias, and that property's parent entry all survive the round trip.
 */
package kd.bos.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.property.DecimalProp;

public class EntityItemTypesTest {

	/** The source sample bill's type, written as the metadata store keeps it and read back. */
	@Test
	public void entityTypeSurvivesAJsonRoundTrip() {
		RequestContext.getOrCreate().setUserId("1");
		String json = EntityItemTypes.toJsonString(EntityMetadataCache.getDataEntityType("demo_bill1"));
		BillEntityType copy = (BillEntityType) EntityItemTypes.fromJsonString(json);

		assertEquals("t_demo_bill1", copy.getAlias());
		assertEquals("单据编号", copy.findProperty("billno").getDisplayName().toString());
		assertTrue(copy.findProperty("qty") instanceof DecimalProp);
		assertEquals("fqty", copy.findProperty("qty").getAlias());
		// qty belongs to entryentity, so its parent shows that the entry nesting is rebuilt, not
		// only the flat properties.
		assertEquals("entryentity", copy.findProperty("qty").getParent().getName());
	}
}
