/*
 * Creates an export log entry as user 9 and checks that it starts with status 0, that user as
 * creator and a generated bill number, then finishes it with logAll and checks that it turns to
 * status 1 with the download address and a finish time.
 */
package kd.bos.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class ExportLogHelperTest {

	@After
	public void leaveUser() {
		RequestContext.set(null);
	}

	@Test
	public void anExportIsLoggedWithANumberAndFinishedWithItsAddress() {
		RequestContext.getOrCreate().setUserId("9");
		MainEntityType type = EntityMetadataCache.getDataEntityType(ExportLogHelper.ENTITYNAME);

		// The creator is taken from the request context user, not from any of these arguments.
		Object pk = ExportLogHelper.create(null, "demo_bill1", 20, "1");
		DynamicObject log = BusinessDataReader.loadSingle(pk, type);
		assertEquals("0", log.getString("exportstatus"));
		assertEquals("9", log.getString("creator"));
		assertNotNull(log.getString("billno"));

		ExportLogHelper.logAll(pk, "/download/x.xlsx", "done");
		log = BusinessDataReader.loadSingle(pk, type);
		assertEquals("1", log.getString("exportstatus"));
		assertEquals("/download/x.xlsx", log.getString("downloadurl"));
		assertNotNull(log.getDate("finishtime"));
	}
}
