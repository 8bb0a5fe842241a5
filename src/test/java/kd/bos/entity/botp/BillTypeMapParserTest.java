/*
 * Builds a one-item bill type map policy and runs the parser over target bill type objects, then
 * reads which ids it allows or refuses. One parser instance is reused for three policies, so each
 * tryGetTargetBillTypeIds call must replace the results of the previous one for the later
 * assertions to hold.
 */
package kd.bos.entity.botp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Which target bill types a push may create, as the push operation filters its rules.
 */
public class BillTypeMapParserTest {

	/**
	 * Makes bos_billtype objects that carry only an id property, one per given id and in the given
	 * order.
	 */
	private static DynamicObject[] targetTypes(long... ids) {
		DynamicObjectType type = new DynamicObjectType("bos_billtype");
		type.registerProperty("id", Long.class, 0L, true);
		DynamicObject[] objs = new DynamicObject[ids.length];
		for (int i = 0; i < ids.length; i++) {
			objs[i] = new DynamicObject(type);
			objs[i].set("id", ids[i]);
		}
		return objs;
	}

	/**
	 * Wraps one map item with source type All, the given push type and the given target bill type
	 * id.
	 */
	private static BillTypeMapPolicy policy(String pushType, long targetId) {
		BillTypeMapItem item = new BillTypeMapItem();
		item.setSourceType("All");
		item.setPushType(pushType);
		item.setTargetBillTypeId(targetId);
		BillTypeMapPolicy policy = new BillTypeMapPolicy();
		policy.setItems(Collections.singletonList(item));
		return policy;
	}

	@Test
	public void allButOneTypeIsAPushToAllWithThatOneRefused() {
		BillTypeMapParser parser = new BillTypeMapParser();
		// NoSpec with target 2 among types 1, 2 and 3 keeps push-to-all true, allows 1 and 3, and
		// refuses 2 alone.
		parser.tryGetTargetBillTypeIds(policy("NoSpec", 2L), 9L, targetTypes(1L, 2L, 3L));
		assertTrue(parser.isCanPushAll());
		assertEquals(Arrays.asList(1L, 3L), parser.getOutBillTypeIds());
		assertEquals(Collections.singletonList(2L), parser.getOutCannotPushBillTypeIds());

		// Spec with target 3 narrows the allowed ids to that one type and clears push-to-all.
		parser.tryGetTargetBillTypeIds(policy("Spec", 3L), 9L, targetTypes(1L, 2L, 3L));
		assertFalse(parser.isCanPushAll());
		assertEquals(Collections.singletonList(3L), parser.getOutBillTypeIds());

		// None with types 1 and 2 refuses every target, so the parser reports that no type can be
		// pushed.
		parser.tryGetTargetBillTypeIds(policy("None", 0L), 9L, targetTypes(1L, 2L));
		assertFalse(parser.isCanPushAll());
		assertTrue(parser.isCannotPushAnyOne());
	}
}
