/*
 * Tests PermissionService, looked up through ServiceFactory, against rows inserted directly into
 * the base and permission tables. One test checks how a data rule decides which target bills a
 * user may act on; the other checks field rules grouped by organisation.
 */
package kd.bos.permission.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;

public class PermissionServiceTest {

	/**
	 * The same permission item id is written into the rule row and passed to every matchDataRule
	 * call, so the lookups find that row.
	 */
	private static final String VIEW = "47150e89000000ac";

	private static PermissionService service() {
		// Creates the request context if none exists yet, before the service is looked up.
		RequestContext.getOrCreate();
		return ServiceFactory.getService(PermissionService.class);
	}

	/** Each bill an operation targets matches the user's data rule or not; without a rule every bill does. */
	@Test
	public void aDataRuleDecidesEachTargetOfTheUser() {
		DB.execute(DBRoute.base, "INSERT INTO T_SEC_USER (FID, FNUMBER) VALUES (?, ?), (?, ?)",
				new Object[] { 934311L, "p34-a", 934312L, "p34-b" });
		// Only user 934310 gets a rule, a serialized filter that passes users whose number is
		// "p34-a".
		DB.execute(DBRoute.permission, "INSERT INTO T_PERM_DATARULE (FUSERID, FENTITYTYPEID, FPERMITEMID, FRULE) VALUES (?, ?, ?, ?)",
				new Object[] { 934310L, "bos_user", VIEW, new QFilter("number", "=", "p34-a").toSerializedString() });

		// Target 934311 has number p34-a, so it matches; 934312 has number p34-b, so it does not.
		assertTrue(service().matchDataRule(934310L, null, "bos_user", VIEW, (Object) 934311L, new HashMap<>()));
		assertFalse(service().matchDataRule(934310L, null, "bos_user", VIEW, (Object) 934312L, new HashMap<>()));
		// User 934319 has no rule row, so even p34-b matches.
		assertTrue(service().matchDataRule(934319L, null, "bos_user", VIEW, (Object) 934312L, new HashMap<>()));
		// Given an Object[] of targets, the call returns a collection; an empty array yields an
		// empty one.
		assertTrue(service().matchDataRule(934310L, null, "bos_user", VIEW, new Object[0], new HashMap<>()).isEmpty());
	}

	/** The fields a user may not read or change come back by the organisation of the bills they hold for. */
	@Test
	public void fieldControlRulesComeBackByOrganisation() {
		// Two rows for the same user, entity and organisation 7: "remark" can be neither read nor
		// written, while "price" is only barred from writing.
		DB.execute(DBRoute.permission, "INSERT INTO T_PERM_FIELDRULE (FUSERID, FENTITYTYPEID, FORGID, FFIELDKEY, FCANNOTREAD, "
				+ "FCANNOTWRITE) VALUES (?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?)", new Object[] { 934401L, "p34_bill", 7L, "remark",
						"1", "1", 934401L, "p34_bill", 7L, "price", "0", "1" });

		FieldControlRules rules = service().getFieldControlRules(934401L, null, "p34_bill");
		// Both rows share organisation 7, so they fold into a single DTO.
		assertEquals(1, rules.getFieldControlRuleDtos().size());
		FieldControlRuleDto inOrg7 = rules.getFieldControlRuleDtos().get(0);
		assertEquals(Long.valueOf(7L), inOrg7.getMainOrgId());
		assertEquals(Collections.singleton("remark"), inOrg7.getFieldControlRule().getCanNotReadFields());
		// Both remark and price are barred from writing, hence a count of 2.
		assertEquals(2, inOrg7.getFieldControlRule().getCanNotWriteFields().size());
		// A user with no rule rows gets null rather than an empty result.
		assertNull(service().getFieldControlRules(934402L, null, "p34_bill"));
	}
}
