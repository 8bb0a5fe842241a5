/*
 * Exercises the permission service on seeded tables: an entity's items, direct and role grants,
 * the orgs a grant reaches, data rules, roles, copying and deleting grants, and administrator
 * kinds. Each test writes the metadata and grant rows it needs, calls the service and compares the
 * answers. Where a call depends on the current user, the test switches the request's user and puts
 * the old one back in a finally block. items() wraps one item in the app → entity → item-id map
 * that the grant calls take. audit() reruns the sample bill's audit as the current user.
 */
package kd.bos.servicehelper.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.botp.OperateRightChecker;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.RoleInfo;
import kd.bos.permission.model.DataRuleInfo;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class PermissionServiceHelperTest {

	/**
	 * Permission item ids, passed unchanged to grants and checks; VIEW, ADD_NEW and MODIFY are the
	 * names the tests use for them.
	 */
	private static final String VIEW = "47150e89000000ac";
	private static final String ADD_NEW = "47156aff000000ac";
	private static final String MODIFY = "4715a0df000000ac";

	/** Items of the entity's deployed apps, found through both app sources, in the request language, once each; a name by number. */
	@Test
	public void permissionItemsOfAnEntityComeFromItsDeployedAppsOnce() {
		// The context is created before its language is read, so the expected names match the
		// locale the service answers in.
		RequestContext.getOrCreate();
		String lang = RequestContext.get().getLang().name();
		// The entity design PSH_ED (number psh_bill) is linked to PSH_APP, with FDEPLOYSTATUS "2",
		// both through T_PERM_BIZOBJAPP and through a relation row. It is linked to PSH_DRAFT,
		// with status "1", through a relation row only.
		insert("INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FISTEMPLATE) VALUES (?, ?, ?)", "PSH_ED", "psh_bill", "0");
		insert("INSERT INTO T_META_BIZAPP (FID, FDEPLOYSTATUS) VALUES (?, ?), (?, ?)", "PSH_APP", "2", "PSH_DRAFT", "1");
		insert("INSERT INTO T_PERM_BIZOBJAPP (FID, FBIZOBJID, FBIZAPPID) VALUES (?, ?, ?)", "PSH_BOA", "psh_bill", "PSH_APP");
		insert("INSERT INTO T_META_BIZUNITRELFORM (FID, FBIZAPPID, FFORMID) VALUES (?, ?, ?), (?, ?, ?)",
				"PSH_R1", "PSH_APP", "PSH_ED", "PSH_R2", "PSH_DRAFT", "PSH_ED");
		// Two function rows tie items PSH_VIEW and PSH_EDIT to psh_bill and PSH_ED. Names exist in
		// the request language, plus an "xx_XX" name for PSH_EDIT that must not show up.
		insert("INSERT INTO T_PERM_FUNCTIONPERM (FID, FENTITYTYPEID, FDENTITYTYPEID, FPERMITEMID) VALUES (?, ?, ?, ?), (?, ?, ?, ?)",
				"PSH_F1", "psh_bill", "PSH_ED", "PSH_VIEW", "PSH_F2", "psh_bill", "PSH_ED", "PSH_EDIT");
		insert("INSERT INTO T_PERM_PERMITEM_L (FID, FLOCALEID, FNAME) VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?)",
				"PSH_VIEW", lang, "view", "PSH_EDIT", lang, "edit", "PSH_EDIT", "xx_XX", "other");
		insert("INSERT INTO T_PERM_PERMITEM (FID, FNUMBER) VALUES (?, ?)", "PSH_EDIT", "psh_edit");

		// Expects each item once, EDIT before VIEW, named in the request language. The comparison
		// is on printed text, so the service's items must print exactly as the HashMaps built by
		// item() do.
		assertEquals("[" + item("PSH_EDIT", "edit") + ", " + item("PSH_VIEW", "view") + "]",
				PermissionServiceHelper.getPermObjectsByNumber("psh_bill").toString());
		// The name by number goes through T_PERM_PERMITEM, where psh_edit is the number of
		// PSH_EDIT, and comes back in the request language.
		assertEquals("edit", PermissionServiceHelper.getPermItemNameByNumber("psh_edit"));
	}

	/** The sample bill's audit is refused to a user without its item, and done once granted directly or by a role. */
	@Test
	public void anOperationRunsOnlyOnceItsItemIsGranted() {
		// One item, demo_audit of demo_bill1 in app demo. The role map gives role p34_auditor in
		// org 1.
		Map<String, Map<String, List<String>>> audit = items("demo", "demo_bill1", "demo_audit");
		Map<Long, List<String>> roles = Collections.singletonMap(1L, Collections.singletonList("p34_auditor"));
		RequestContext rc = RequestContext.getOrCreate();
		String user = rc.getUserId();
		// User 934101 has no grants yet, so the first audit as this user is expected to fail with
		// the function-permission refusal.
		rc.setUserId("934101");
		try {
			// The first error or validation message of the failed result carries the refusal text;
			// it is also the assertion message.
			String refused = audit().getAllErrorOrValidateInfo().get(0).getMessage();
			assertTrue(refused, refused.contains("没有[审核][示例源单]的功能权限"));

			// The last two flags are passed as given. With true the direct grant is added in org 1
			// of dimension DIM_ORG, and the audit then passes.
			PermissionServiceHelper.userDirectAssignPerm(934101L, "DIM_ORG", 1L, audit, true, false);
			assertTrue(audit().isSuccess());

			// The same call with false takes the direct grant away, so the success that follows
			// comes from the role alone: the item is given to the role and the role to the user.
			PermissionServiceHelper.userDirectAssignPerm(934101L, "DIM_ORG", 1L, audit, false, false);
			PermissionServiceHelper.roleAssignFuncPerm("p34_auditor", audit, true, new StringBuilder());
			PermissionServiceHelper.userAssignRole(934101L, "DIM_ORG", roles, null, true);
			assertTrue(audit().isSuccess());
		} finally {
			// Role holding and the role's item are removed, and the previous user restored, even
			// when an assertion fails, so later tests see none of them.
			PermissionServiceHelper.userAssignRole(934101L, "DIM_ORG", roles, null, false);
			PermissionServiceHelper.roleAssignFuncPerm("p34_auditor", audit, false, new StringBuilder());
			rc.setUserId(user);
		}
	}

	/** The sample bill, whose design controls its functions, is bound to view and to the item of its audit. */
	@Test
	public void theSampleBillIsBoundToItsPermissionItems() {
		// The same check is expected false for demo_bill2, so the answer depends on the bill.
		assertTrue(PermissionServiceHelper.isBindingViewPermission("demo_bill1"));
		assertTrue(PermissionServiceHelper.hasBindingFunctionPerm("demo_bill1"));
		assertFalse(PermissionServiceHelper.hasBindingFunctionPerm("demo_bill2"));
	}

	/**
	 * The organisations (dimension objects) an item is granted in, and those any item is granted in; the super user
	 * has all, a user without grants none.
	 */
	@Test
	public void theOrgsOfTheGrantsComeBack() {
		// Two direct grants to user 934201: ADD_NEW in org 93421 under dimension name "bos_org",
		// and VIEW in org 93422 under "DIM_ORG".
		PermissionServiceHelper.userDirectAssignPerm(934201L, "bos_org", 93421L, items("p34app", "p34_bill", ADD_NEW), true,
				false);
		PermissionServiceHelper.userDirectAssignPerm(934201L, "DIM_ORG", 93422L, items("p34app", "p34_bill", VIEW), true,
				false);

		// getAllPermOrgs counts the ADD_NEW grant only, so it lists 93421 alone.
		// getUserHasPermOrgs joins the orgs of both grants whatever the item, so it is compared as
		// a set.
		HasPermOrgResult addNew = PermissionServiceHelper.getAllPermOrgs(934201L, "p34app", "p34_bill", ADD_NEW);
		assertFalse(addNew.hasAllOrgPerm());
		assertEquals(Arrays.asList(93421L), addNew.getHasPermOrgs());
		assertEquals(new HashSet<>(Arrays.asList(93421L, 93422L)),
				new HashSet<>(PermissionServiceHelper.getUserHasPermOrgs(934201L).getHasPermOrgs()));
		// User 100 has no grant here yet holds every org, as the super user of the last test.
		assertTrue(PermissionServiceHelper.getAllPermOrgs(100L, "p34app", "p34_bill", ADD_NEW).hasAllOrgPerm());
		assertEquals(Arrays.asList(93422L),
				PermissionServiceHelper.getHasPermDimObjs(934201L, "p34app", "p34_bill", VIEW).getHasPermDimObjs());
		// Both grants' orgs count under DIM_ORG, 2 in all, whichever dimension name each grant was
		// made with.
		assertEquals(2, PermissionServiceHelper.getUserHasPermDimObjs(934201L, "DIM_ORG").getHasPermDimObjs().size());
		assertTrue(PermissionServiceHelper.getUserHasPermDimObjs(100L, "DIM_ORG").hasAllDimObjPerm());
		// User 934209 has no grants, so both lookups give an empty list, not null.
		assertEquals(Collections.emptyList(), PermissionServiceHelper.getUserHasPermDimObjs(934209L, "DIM_ORG").getHasPermDimObjs());
		assertEquals(Collections.emptyList(),
				PermissionServiceHelper.getHasPermDimObjs(934209L, "p34app", "p34_bill", VIEW).getHasPermDimObjs());
	}

	/** A user's new data rule is found again and narrows the rows of the operation's check to those it lets through. */
	@Test
	public void aDataRuleNarrowsTheRowsAUserMayView() {
		// Two users to filter: 934301 with number p34-in, which the rule lets through, and 934302
		// with p34-out.
		DB.execute(DBRoute.base, "INSERT INTO T_SEC_USER (FID, FNUMBER) VALUES (?, ?), (?, ?)",
				new Object[] { 934301L, "p34-in", 934302L, "p34-out" });
		DataRuleInfo rule = new DataRuleInfo();
		rule.setNumber("p34dr");
		rule.setName("own users");
		// The rule belongs to user 934300, applies to entity bos_user and keeps the rows whose
		// number is p34-in.
		rule.setUserId(934300L);
		rule.setEntityTypeId("bos_user");
		rule.setRule(new QFilter("number", "=", "p34-in"));
		assertTrue(PermissionServiceHelper.newDataRule(rule, new StringBuilder()));
		// The rule is found again by its user. Its id is compared with rule.getId() as it stands
		// after saving, and its filter by the filter's text form.
		DataRuleInfo[] found = PermissionServiceHelper.queryDataRule(new QFilter[] { new QFilter("userId", "=", 934300L) }, null);
		assertEquals(Arrays.asList(rule.getId(), "own users", "number = 'p34-in'"), Arrays.asList(found[0].getId(),
				found[0].getName(), found[0].getRule().toString()));
		assertEquals(1, PermissionServiceHelper.queryUserDatatRules(934300L).getDataRules().size());
		// A user without rules gets an empty list of size 0.
		assertEquals(0, PermissionServiceHelper.queryUserDatatRules(934309L).getDataRules().size());
		// A VIEW grant on bos_user in org 0, with a null app id, which singletonMap accepts. With
		// it the user reaches the entity at all, so the row check below turns on the rule.
		PermissionServiceHelper.userDirectAssignPerm(934300L, "DIM_ORG", 0L, items(null, "bos_user", VIEW), true, false);
		RequestContext rc = RequestContext.getOrCreate();
		String user = rc.getUserId();
		// Both the checker and getOperationRule run with 934300 as the request's user, and finally
		// puts the earlier user back.
		rc.setUserId("934300");
		try {
			OperateRightChecker checker = new OperateRightChecker();
			// The operation key is passed as null, with both user ids. The outcome is read from
			// getDataRights, keyed by entity and then by id.
			checker.checkRight("bos_user", null, new Object[] { 934301L, 934302L });
			assertEquals("number = 'p34-in'", PermissionServiceHelper.getOperationRule("bos_user", "view").getFilter().toString());

			// Expected: 934301 true, since its number matches the rule; 934302 false.
			Map<Object, Boolean> expected = new HashMap<>();
			expected.put(934301L, true);
			expected.put(934302L, false);
			assertEquals(expected, checker.getDataRights().get("bos_user"));
		} finally {
			rc.setUserId(user);
		}
	}

	/** A new role is listed; it grants its items to the users that hold it, where they hold it, until taken away. */
	@Test
	public void aRoleGrantsItsItemsWhereItIsHeld() {
		RoleInfo role = new RoleInfo();
		role.setId("p34_role");
		role.setNumber("p34r");
		role.setName("clerk");
		// newRole returns true on success; any error text would be written into the StringBuilder.
		assertTrue(PermissionServiceHelper.newRole(role, new StringBuilder()));
		assertEquals("clerk", PermissionServiceHelper.queryRoles(new QFilter("number", "=", "p34r"))[0].getName());
		assertEquals("p34r", PermissionServiceHelper.getRoleInfos("p34_role").getNumber());
		// An unknown role id gives null, not an empty role.
		assertNull(PermissionServiceHelper.getRoleInfos("p34_none"));
		PermissionServiceHelper.roleAssignFuncPerm("p34_role", items("p34app", "p34_bill", MODIFY), true, new StringBuilder());
		Map<Long, List<String>> roles = Collections.singletonMap(93451L, Collections.singletonList("p34_role"));
		// The role is held in org 93451 only. The extra map from org to false is passed as given.
		PermissionServiceHelper.userAssignRole(934501L, "DIM_ORG", roles, Collections.singletonMap(93451L, false), true);

		// checkPermission returns 1 in the org where the role is held and 0 in org 93452, where it
		// is not.
		assertEquals(1, PermissionServiceHelper.checkPermission(934501L, "DIM_ORG", 93451L, "p34app", "p34_bill", MODIFY));
		assertEquals(0, PermissionServiceHelper.checkPermission(934501L, "DIM_ORG", 93452L, "p34app", "p34_bill", MODIFY));
		assertEquals(Collections.singleton("p34_role"), PermissionServiceHelper.getRolesByUser(934501L));
		assertEquals(Arrays.asList(934501L), PermissionServiceHelper.getUsersByRoleNum("p34r"));

		// Taking the role away with false turns the same check to 0.
		PermissionServiceHelper.userAssignRole(934501L, "DIM_ORG", roles, null, false);
		assertEquals(0, PermissionServiceHelper.checkPermission(934501L, "DIM_ORG", 93451L, "p34app", "p34_bill", MODIFY));
	}

	/** A user's grants are copied to another user, and taken from an existing user only. */
	@Test
	public void aUsersGrantsAreCopiedAndDeleted() {
		PermissionServiceHelper.userDirectAssignPerm(934601L, "DIM_ORG", 93461L, items("p34app", "p34_bill", VIEW), true,
				false);
		// Copies 934601's grants to 934602, with the three flags as given. The target needs no
		// user row for the copy.
		PermissionServiceHelper.copyUserPermission(934601L, 934602L, true, true, false);
		assertTrue(PermissionServiceHelper.hasSpecificPerm(934602L, "p34app", "p34_bill", VIEW));

		// Deleting grants needs the user in T_SEC_USER, so 934602 is inserted first. 934609 has no
		// user row, so its delete returns false.
		DB.execute(DBRoute.base, "INSERT INTO T_SEC_USER (FID, FNUMBER) VALUES (?, ?)", new Object[] { 934602L, "p34-copy" });
		StringBuilder errors = new StringBuilder();
		assertTrue(PermissionServiceHelper.deleteUserPermission(Arrays.asList(934602L), errors));
		assertFalse(PermissionServiceHelper.hasSpecificPerm(934602L, "p34app", "p34_bill", VIEW));
		assertFalse(PermissionServiceHelper.deleteUserPermission(Arrays.asList(934609L), errors));
	}

	/** The seeded administrator is the super user; an administrator in charge of an app is no super user. */
	@Test
	public void theSeededAdministratorIsTheSuperUser() {
		// User 100 is both super user and administrator. 934701 has no admin row.
		assertTrue(PermissionServiceHelper.isSuperUser(100L));
		assertTrue(PermissionServiceHelper.isAdminUser(100L));
		assertFalse(PermissionServiceHelper.isAdminUser(934701L));
		// An admin row for 934702, written on the permission route, with FADMINTYPE "20" and app
		// p34app.
		DB.execute(DBRoute.permission, "INSERT INTO T_PERM_ADMIN (FUSERID, FADMINTYPE, FBIZAPPID) VALUES (?, ?, ?)",
				new Object[] { 934702L, "20", "p34app" });

		assertFalse(PermissionServiceHelper.isSuperUser(934702L));
		assertTrue(PermissionServiceHelper.isAdminUser(934702L, "p34app"));
		// An app id of "10" is expected false, since 934702 is in charge of p34app only.
		assertFalse(PermissionServiceHelper.isAdminUser(934702L, "10"));
		// The two administrators' admin types differ. A user who is no administrator has a null
		// type.
		assertNotEquals(PermissionServiceHelper.getAdminType(100L), PermissionServiceHelper.getAdminType(934702L));
		assertNull(PermissionServiceHelper.getAdminType(934701L));
		assertEquals(Arrays.asList("p34app"), PermissionServiceHelper.getAdminChargeApps(934702L));
	}

	/** The submitted sample bill 93411 audited as the program runs an operation. */
	private static OperationResult audit() {
		// MERGE keyed on fid resets bill 93411 to status "B" each time, so every audit starts from
		// the same bill, even after an earlier one passed.
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1 (fid, fbillno, fbillstatus) KEY (fid) VALUES (?, ?, ?)",
				new Object[] { 93411L, "P34-1", "B" });
		return OperationServiceHelper.executeOperate("audit", "demo_bill1", new Object[] { 93411L }, OperateOption.create());
	}

	/**
	 * Builds {appId: {entityNum: [permItemId]}} from immutable singleton collections. The
	 * data-rule test passes a null appId.
	 */
	private static Map<String, Map<String, List<String>>> items(String appId, String entityNum, String permItemId) {
		return Collections.singletonMap(appId, Collections.singletonMap(entityNum, Collections.singletonList(permItemId)));
	}

	/**
	 * Every seeded row of the first test goes to the meta route.
	 */
	private static void insert(String sql, Object... params) {
		DB.execute(DBRoute.meta, sql, params);
	}

	/**
	 * A map with keys permItemId and permItemName, the form in which the expected item list is
	 * printed.
	 */
	private static Map<String, String> item(String id, String name) {
		Map<String, String> item = new HashMap<>();
		item.put("permItemId", id);
		item.put("permItemName", name);
		return item;
	}
}
