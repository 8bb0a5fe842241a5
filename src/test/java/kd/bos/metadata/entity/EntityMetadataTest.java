/*
 * Reads the design entity of demo_bill1 and builds its runtime type from it, checking the type
 * name, the table alias t_demo_bill1 and the column alias fbillno of the billno property.
 */
package kd.bos.metadata.entity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.entity.MainEntityType;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;

public class EntityMetadataTest {

	@Test
	public void runtimeTypeIsBuiltFromDesignMetadata() {
		EntityMetadata entity = (EntityMetadata) MetadataDao.readMeta("demo_bill1", MetaCategory.Entity);

		MainEntityType type = entity.buildDataEntityType();
		assertEquals("demo_bill1", type.getName());
		assertEquals("t_demo_bill1", type.getAlias());
		assertEquals("fbillno", type.getProperties().get("billno").getAlias());
	}
}
