/*
 * Saves a country record, checks that the cached read returns its name, saves a changed copy read
 * back and checks that the cache then holds the new name, then deletes it and checks that both the
 * direct and the cached read find nothing. The request context user is cleared after each test.
 */
package kd.bos.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class BusinessDataWriterTest {

	@After
	public void leaveUser() {
		RequestContext.set(null);
	}

	/** The countries, base data that the city field picks from. */
	@Test
	public void savedObjectsAreReadBackAndACachedCopyGoesWithTheNextSave() {
		RequestContext.getOrCreate().setUserId("1");
		MainEntityType type = EntityMetadataCache.getDataEntityType("bd_country");

		DynamicObject item = new DynamicObject(type);
		item.set("name", "first");
		BusinessDataWriter.save(type, new Object[] { item });
		Object pk = item.getPkValue();
		// Save writes the generated key back onto the object; zero would mean no key was set.
		assertTrue((Long) pk != 0L);
		assertEquals("first", BusinessDataReader.loadFromCache(new Object[] { pk }, type).get(pk).getString("name"));

		DynamicObject read = BusinessDataReader.loadSingle(pk, type);
		read.set("name", "second");
		BusinessDataWriter.save(type, new Object[] { read });
		assertEquals("second", BusinessDataReader.loadFromCache(new Object[] { pk }, type).get(pk).getString("name"));

		BusinessDataWriter.delete(type, new Object[] { pk });
		assertNull(BusinessDataReader.loadSingle(pk, type));
		assertTrue(BusinessDataReader.loadFromCache(new Object[] { pk }, type).isEmpty());
	}
}
