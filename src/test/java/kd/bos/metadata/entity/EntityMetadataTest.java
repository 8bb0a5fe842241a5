package kd.bos.metadata.entity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.dao.MetadataDaoTest;

public class EntityMetadataTest {

	@Test
	public void runtimeTypeIsBuiltFromDesignMetadata() {
		EntityMetadata entity = (EntityMetadata) MetadataDaoTest.bill("kdtest_rt", "fname", "fnote")[1];
		DB.execute(DBRoute.meta, "insert into T_META_BIZAPP (FID, FNUMBER, FDBROUTE) values (?, ?, ?)",
				new Object[] { "kdtest_app", "kdtest_app", "kdtest_route" });
		DB.execute(DBRoute.meta, "insert into T_META_BIZUNITRELFORM (FID, FBIZAPPID, FFORMID) values (?, ?, ?)",
				new Object[] { "kdtest_rel", "kdtest_app", "kdtest_rt" });

		MainEntityType type = entity.buildDataEntityType();
		assertEquals("kdtest_rt", type.getName());
		assertEquals("tk_kdtest_rt", type.getAlias());
		assertEquals("kdtest_route", type.getDBRouteKey());
		assertEquals("fnote", type.getProperties().get("kdtest_rt_text1").getAlias());
	}
}
