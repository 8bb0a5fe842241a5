/*
 * Saves values of the sample bill's auxiliary properties through FlexService and reads back the
 * returned ids. The same color and size give the same id, another pair gives a new one, and values
 * all empty give 0. Rows in t_bd_flexauxprop_txt are then counted per id to see that only filled
 * values are stored.
 */
package kd.bos.flex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.FlexEntityMetaUtils;

public class FlexServiceTest {

	/** The auxiliary properties (color f000001, size f000002) of the controls' sample bill. */
	@Test
	public void aCombinationOfValuesIsStoredOnceAndOnlyItsFilledValuesGetRows() {
		RequestContext.getOrCreate().setUserId("1");
		MainEntityType type = FlexEntityMetaUtils.getBasedataPropFlexEntityType("bos_controlsample", "auxprop", 1,
				Arrays.asList(101L, 102L));

		long red = FlexService.save(type, flex(type, "fs-red", "L"));
		assertEquals(red, FlexService.save(type, flex(type, "fs-red", "L")));
		long blue = FlexService.save(type, flex(type, "fs-blue", ""));
		assertNotEquals(red, blue);
		// Red fills both color and size, so it has two text rows; blue leaves size empty, so it
		// has one.
		assertEquals(2, count(red));
		assertEquals(1, count(blue));
		// With nothing filled, no combination is stored and the id is 0.
		assertEquals(0L, FlexService.save(type, flex(type, "", "")));
	}

	private static DynamicObject flex(MainEntityType type, String color, String size) {
		DynamicObject obj = new DynamicObject(type);
		obj.set("$$auxprop__f000001", color);
		obj.set("$$auxprop__f000002", size);
		return obj;
	}

	private static int count(long flexId) {
		// Each stored value is one text row under its flex id.
		return DB.query(DBRoute.basedata, "SELECT count(*) FROM t_bd_flexauxprop_txt WHERE fid = ?", new Object[] { flexId },
				rs -> rs.next() ? rs.getInt(1) : 0);
	}
}
