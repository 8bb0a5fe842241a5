package kd.bos.servicehelper.basedata;

import static org.junit.Assert.assertEquals;

import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;

public class BaseDataRefrenceHelperTest {

	/** A material held by the controls' sample bill is referenced there, unless an enabled ignore row names the bill. */
	@Test
	public void anIgnoredReferencingEntityIsLeftOut() {
		RequestContext.getOrCreate().setUserId("1");
		DB.execute(DBRoute.meta, "MERGE INTO t_meta_mainentityinfo (FID, FTABLENAME, FPKFIELDNAME) KEY (FID)"
				+ " VALUES ('bd_material', 't_bd_material', 'fid')");
		DB.execute(DBRoute.meta, "MERGE INTO t_meta_objecttyperef (FID, FObjectTypeId, FTableName, FFieldName, FRefObjectTypeId)"
				+ " KEY (FID) VALUES (7601, 'bos_controlsample', 't_bos_controlsample', 'fmaterialid', 'bd_material')");
		DB.execute(DBRoute.basedata, "MERGE INTO t_bos_controlsample (fid, fmaterialid) KEY (fid) VALUES (7611, 7605)");
		BasedataEntityType material = (BasedataEntityType) EntityMetadataCache.getDataEntityType("bd_material");
		assertEquals("[t_bos_controlsample.fmaterialid]", refs(material));
		DB.execute(DBRoute.basedata, "INSERT INTO T_BD_IGNOREREFCHECK (FID, FENTITYNUMBER, FBASEENTITYNUMBER) VALUES (7622,"
				+ " 'bos_controlsample', 'bd_material')");
		try {
			assertEquals("[]", refs(material));
		} finally {
			DB.execute(DBRoute.basedata, "DELETE FROM T_BD_IGNOREREFCHECK WHERE FID = 7622");
		}
	}

	private static String refs(BasedataEntityType material) {
		return BaseDataRefrenceHelper.getAllRefs(material, 7605L).stream().map(ref -> ref.getRefTable() + "." + ref.getRefCol())
				.distinct().collect(Collectors.toList()).toString();
	}
}
