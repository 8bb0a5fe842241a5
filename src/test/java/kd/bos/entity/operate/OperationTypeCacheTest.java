package kd.bos.entity.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OperationTypeCacheTest {

	/**
	 * The runtime metadata gives an operation its web API class from its type (EntityMetadata), and
	 * the designer shows entity-only settings for entity operations.
	 */
	@Test
	public void typesComeFromTheRegistry() {
		assertEquals("kd.bos.entity.operate.webapi.Save", OperationTypeCache.LoadSingle("Save").getWebApiClass());
		assertTrue(OperationTypeCache.isEntityOperation("audit"));
		assertFalse(OperationTypeCache.isEntityOperation("close"));
		assertNull(OperationTypeCache.LoadSingle(null));
	}
}
