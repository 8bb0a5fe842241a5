package kd.bos.basedataref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;

public class BaseDataCheckRefrenceTest {

	@Test
	public void anIdHeldByABillColumnIsReferencedUnlessTheBillIsIgnored() {
		DB.execute(DBRoute.meta, "CREATE TABLE IF NOT EXISTS t_bcr_bill (fid BIGINT, funitid BIGINT)");
		DB.execute(DBRoute.meta, "INSERT INTO t_meta_mainentityinfo (FID, FTABLENAME, FPKFIELDNAME) VALUES ('bcr_unit', 't_bcr_unit', 'fid')");
		DB.execute(DBRoute.meta, "INSERT INTO t_meta_objecttyperef (FID, FObjectTypeId, FTableName, FFieldName, FRefObjectTypeId)"
				+ " VALUES (1801, 'bcr_bill', 't_bcr_bill', 'funitid', 'bcr_unit')");
		DB.execute(DBRoute.meta, "INSERT INTO t_meta_entitydesign (FID, FNumber, fbizappid) VALUES ('bcr_bill_d', 'bcr_bill', 'bcr_app')");
		DB.execute(DBRoute.meta, "INSERT INTO t_meta_bizapp (fid, FDBRoute) VALUES ('bcr_app', 'basedata')");
		DB.execute(DBRoute.meta, "INSERT INTO t_bcr_bill VALUES (1, 5)");

		BasedataEntityType unit = new BasedataEntityType("bcr_unit");
		unit.setAlias("t_bcr_unit");
		unit.registerProperty("id", Long.class, 0L, true).setAlias("fid");

		BaseDataCheckRefrence checker = new BaseDataCheckRefrence();
		checker.setDraftValidReference(true);
		Map<Object, BaseDataCheckRefrenceResult> result = checker.checkRef(unit, new Object[] { 5L, 6L });
		assertEquals(1, result.size());
		assertEquals("t_bcr_bill", result.get(5L).getRefenceKey().getRefTable());
		assertEquals("funitid", result.get(5L).getRefenceKey().getRefCol());

		BaseDataCheckRefrence ignoring = new BaseDataCheckRefrence();
		ignoring.setDraftValidReference(true);
		ignoring.getIgnoreRefEntityIds().add("bcr_bill");
		assertFalse(ignoring.isRefrenced(unit, 5L));
		assertTrue(checker.getAllRefs(unit, 5L).size() == 1);
	}
}
