/*
 * Seeds three users and two positions in department 500 once for the class. The tests then check
 * user lookups, superiors and in-charge orgs, a department's users, and password change. Only user
 * 9103 gets a stored password, salted and hashed by PasswordEncryptUtil; the others hold NULL.
 */
package kd.bos.servicehelper.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.util.PasswordEncryptUtil;

public class UserServiceHelperTest {

	@BeforeClass
	public static void users() {
		// Every test of the class runs with 9101 as the request's user.
		RequestContext.getOrCreate().setUserId("9101");
		// Department 500: user 9101 works there, 9102 is in charge of it; 9103 has a password.
		DB.execute(DBRoute.base, "INSERT INTO T_SEC_USER (FID, FNUMBER, FNAME, FPASSWORD) VALUES (?, ?, ?, NULL), (?, ?, ?, NULL),"
				+ " (?, ?, ?, ?)", new Object[] { 9101L, "u9101", "Ann", 9102L, "u9102", "Bob", 9103L, "u9103", "Cy",
						PasswordEncryptUtil.getEncryptePasswordWithSalt("old-Pass1") });
		// Both positions are in department 500 and have FISPARTJOB "0". FISINCHARGE "1" marks 9102
		// as the one in charge.
		DB.execute(DBRoute.base, "INSERT INTO T_SEC_USERPOSITION (FENTRYID, FID, FSEQ, FDPT, FISINCHARGE, FISPARTJOB) VALUES"
				+ " (?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?)", new Object[] { 1L, 9101L, 1, 500L, "0", "0", 2L, 9102L, 1, 500L, "1", "0" });
	}

	@Test
	public void superiorsAreTheDepartmentsLeaders() {
		assertNotNull(kd.bos.service.IUserService.getDefInstance());
		assertEquals("Bob", UserServiceHelper.getUserInfoByID(9102L).get("name"));
		assertEquals(500L, UserServiceHelper.getUserMainOrgId(9101L));
		// The superiors of 9101 are expected to be exactly 9102, the one in charge of 9101's
		// department, with "enable" true.
		Map<Long, Map<String, Object>> superiors = UserServiceHelper.getUserInfoBySuperior(9101L);
		assertEquals(Collections.singleton(9102L), superiors.keySet());
		assertEquals(Boolean.TRUE, superiors.get(9102L).get("enable"));
		// The in-charge orgs of 9102 are expected to be 500 only.
		assertEquals(Collections.singletonList(500L), UserServiceHelper.getInchargeOrgs(9102L, false));
	}

	@Test
	public void theUsersOfADepartmentAreThoseWithAPositionThere() {
		// Expected in the order 9101, 9102. A department with no position rows gives an empty
		// list.
		assertEquals(java.util.Arrays.asList(9101L, 9102L), UserServiceHelper.getAllUsersOfOrg(java.util.Arrays.asList(500L), false));
		assertTrue(UserServiceHelper.getAllUsersOfOrg(java.util.Arrays.asList(501L), false).isEmpty());
	}

	@Test
	public void passwordChangesOnlyWithTheOldOneAndIsStoredHashed() {
		// A wrong old password fails and leaves the stored hash alone, so the next call with
		// old-Pass1 still succeeds.
		assertEquals(Boolean.FALSE, UserServiceHelper.changePsw(9103L, "wrong", "new-Pass2").get("success"));
		assertEquals(Boolean.TRUE, UserServiceHelper.changePsw(9103L, "old-Pass1", "new-Pass2").get("success"));
		// The stored value is read straight from the table, or null if no row comes back.
		String stored = DB.query(DBRoute.base, "SELECT FPASSWORD FROM T_SEC_USER WHERE FID = ?", new Object[] { 9103L },
				rs -> rs.next() ? rs.getString(1) : null);
		// The new password must not appear in plain text, yet it must check against the stored
		// value.
		assertFalse(stored.contains("new-Pass2"));
		assertTrue(PasswordEncryptUtil.checkPassword("new-Pass2", stored));
		// Expected to fail: old-Pass1 is no longer stored, and "x" is the new password asked for.
		assertEquals(Boolean.FALSE, UserServiceHelper.changePsw(9103L, "old-Pass1", "x").get("success"));
	}
}
