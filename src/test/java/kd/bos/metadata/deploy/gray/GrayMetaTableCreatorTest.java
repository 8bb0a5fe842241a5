/*
 * Creates copies of the metadata tables for the group kdgray, each named after its table plus
 * _kdgray. It checks that every copy exists, that the copy of T_META_BIZAPP keeps FID as its
 * primary key, and that a second createTable returns false. It then checks that initAllAppGrayMeta
 * fills the copies, for example with the health app's row.
 */
package kd.bos.metadata.deploy.gray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.archive.tablemanager.meta.MetaFactory;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class GrayMetaTableCreatorTest {

	@Test
	public void anAppGroupGetsCopiesOfTheMetadataTablesWithTheirRows() {
		GrayMetaTableCreator creator = new GrayMetaTableCreator("kdgray");
		assertTrue(creator.createTable());
		for (String table : creator.getGrayMetaTableNames()) {
			assertTrue(table, DB.exitsTable(DBRoute.meta, table + "_kdgray"));
		}
		// a copy keeps its table's primary key
		assertEquals("FID", MetaFactory.getMeta(DBRoute.meta).queryPkInfo(DBRoute.meta, "T_META_BIZAPP_kdgray").getColumnNameList()
				.get(0).getColumn().toUpperCase());
		// A second call returns false, so the first result tells whether the copies were just
		// created.
		assertFalse(creator.createTable());

		creator.initAllAppGrayMeta();
		assertEquals("health", DB.query(DBRoute.meta, "select FNUMBER from T_META_BIZAPP_kdgray where FID = ?",
				new Object[] { "health" }, rs -> rs.next() ? rs.getString(1) : null));
	}
}
