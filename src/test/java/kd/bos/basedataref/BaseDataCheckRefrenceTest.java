/*
 * Records in the metadata that t_bos_controlsample.fmaterialid of the sample bill points at
 * bd_material. It then checks that the material id held there is reported as referenced with that
 * table and column, that an id no row holds is not, and that a bill named in an instance's ignore
 * list or in an ignore row drops out.
 */
package kd.bos.basedataref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;

public class BaseDataCheckRefrenceTest {

	/** The material of the controls' sample bill, with the reference that the bill's saved design records. */
	@Test
	public void anIdHeldByABillColumnIsReferencedUnlessTheBillIsIgnored() {
		RequestContext.getOrCreate().setUserId("1");
		// Tells the checker which table and key field hold bd_material.
		DB.execute(DBRoute.meta, "MERGE INTO t_meta_mainentityinfo (FID, FTABLENAME, FPKFIELDNAME) KEY (FID) VALUES (?, ?, ?)",
				new Object[] { "bd_material", "t_bd_material", "fid" });
		// This reference row is what leads the checker to the sample bill's column.
		DB.execute(DBRoute.meta, "MERGE INTO t_meta_objecttyperef (FID, FObjectTypeId, FTableName, FFieldName, FRefObjectTypeId)"
				+ " KEY (FID) VALUES (?, ?, ?, ?, ?)",
				new Object[] { 7601, "bos_controlsample", "t_bos_controlsample", "fmaterialid", "bd_material" });
		// Only 7605 is held by a bill; 7606 is not.
		DB.execute(DBRoute.basedata, "MERGE INTO t_bos_controlsample (fid, fmaterialid) KEY (fid) VALUES (?, ?)",
				new Object[] { 7611, 7605 });
		BasedataEntityType material = (BasedataEntityType) EntityMetadataCache.getDataEntityType("bd_material");

		BaseDataCheckRefrence checker = new BaseDataCheckRefrence();
		checker.setDraftValidReference(true);
		Map<Object, BaseDataCheckRefrenceResult> result = checker.checkRef(material, new Object[] { 7605L, 7606L });
		// 7606 is held by no row, so the map keys only the referenced id.
		assertEquals(1, result.size());
		assertEquals("t_bos_controlsample", result.get(7605L).getRefenceKey().getRefTable());
		assertEquals("fmaterialid", result.get(7605L).getRefenceKey().getRefCol());

		BaseDataCheckRefrence ignoring = new BaseDataCheckRefrence();
		ignoring.setDraftValidReference(true);
		ignoring.getIgnoreRefEntityIds().add("bos_controlsample");
		// The ignore list belongs to this instance alone, so checker below still finds the
		// reference.
		assertFalse(ignoring.isRefrenced(material, 7605L));
		assertTrue(checker.getAllRefs(material, 7605L).size() == 1);
		// an enabled ignore row (bd_ignorerefcheck) that names the bill leaves it out as well
		DB.execute(DBRoute.basedata, "INSERT INTO T_BD_IGNOREREFCHECK (FID, FENTITYNUMBER, FBASEENTITYNUMBER) VALUES (?, ?, ?)",
				new Object[] { 7622L, "bos_controlsample", "bd_material" });
		// The finally block removes the ignore row so that later runs and tests still see the
		// reference.
		try {
			assertTrue(checker.getAllRefs(material, 7605L).isEmpty());
		} finally {
			DB.execute(DBRoute.basedata, "DELETE FROM T_BD_IGNOREREFCHECK WHERE FID = ?", new Object[] { 7622L });
		}
	}
}
