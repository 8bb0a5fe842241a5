package kd.bos.flex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.MainEntityType;

public class FlexServiceTest {

	@Test
	public void aCombinationOfValuesIsStoredOnceAndOnlyItsFilledValuesGetRows() {
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_fs_flex (fid BIGINT, fvalue VARCHAR(2000), fcreatetime TIMESTAMP)");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_fs_flex_txt (fentryid BIGINT, fid BIGINT, fflexfield VARCHAR(50), fvalue VARCHAR(200))");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_fs_flex_bd (fentryid BIGINT, fid BIGINT, fflexfield VARCHAR(50), fvalue BIGINT)");
		MainEntityType type = new MainEntityType("fs_flex");
		type.setAlias("t_fs_flex");
		type.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		type.registerProperty("color", String.class, null, false).setAlias("fcolor");
		type.registerProperty("size", String.class, null, false).setAlias("fsize");

		long red = FlexService.save(type, flex(type, "red", "L"));
		assertEquals(red, FlexService.save(type, flex(type, "red", "L")));
		long blue = FlexService.save(type, flex(type, "blue", ""));
		assertNotEquals(red, blue);
		assertEquals(2, count("SELECT count(*) FROM t_fs_flex_txt WHERE fid = " + red));
		assertEquals(1, count("SELECT count(*) FROM t_fs_flex_txt WHERE fid = " + blue));
		assertEquals(0L, FlexService.save(type, flex(type, "", "")));
	}

	private static DynamicObject flex(MainEntityType type, String color, String size) {
		DynamicObject obj = new DynamicObject(type);
		obj.set("color", color);
		obj.set("size", size);
		return obj;
	}

	private static int count(String sql) {
		return DB.query(DBRoute.basedata, sql, rs -> rs.next() ? rs.getInt(1) : 0);
	}
}
