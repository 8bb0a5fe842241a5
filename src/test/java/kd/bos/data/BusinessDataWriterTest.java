package kd.bos.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class BusinessDataWriterTest {

	@After
	public void leaveUser() {
		RequestContext.set(null);
	}

	@Test
	public void savedObjectsAreReadBackAndACachedCopyGoesWithTheNextSave() {
		RequestContext.getOrCreate().setUserId("1");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_bdw_item (fid BIGINT PRIMARY KEY, fname VARCHAR(50))");
		DynamicObjectType type = new DynamicObjectType("bdw_item");
		type.setAlias("t_bdw_item");
		type.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		type.registerProperty("name", String.class, null, false).setAlias("fname");

		DynamicObject item = new DynamicObject(type);
		item.set("name", "first");
		BusinessDataWriter.save(type, new Object[] { item });
		Object pk = item.getPkValue();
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
