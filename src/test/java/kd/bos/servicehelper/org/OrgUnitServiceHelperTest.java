/*
 * Builds small org trees through the org service, then checks that the service reads the hierarchy
 * back in both directions. It also checks that a company lookup resolves from rows written
 * straight into the org tables. orgTree must save the view schema before any org goes in. It then
 * adds the root with parent 0 and adds the other orgs in one batch call. Each test puts a user on
 * the request context before it writes anything.
 */
package kd.bos.servicehelper.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.org.model.OrgParam;
import kd.bos.org.model.ViewSchemaParam;

public class OrgUnitServiceHelperTest {

	/** An org view of the number, with its root org and the orgs under it, given as pairs of an org and its parent. */
	public static void orgTree(String viewNumber, long root, long... orgAndParent) {
		RequestContext.getOrCreate().setUserId("1");
		ViewSchemaParam view = new ViewSchemaParam();
		view.setNumber(viewNumber);
		view.setName("view " + viewNumber);
		OrgUnitServiceHelper.saveOrgViewSchema(view);
		// The root goes in on its own through addRoot, with parent 0, before the batch, so the
		// orgs in the batch have a parent already in the view.
		OrgUnitServiceHelper.addRoot(org(viewNumber, root, 0));
		List<OrgParam> orgs = new ArrayList<>();
		// orgAndParent is read two at a time. For 9102, 9101, 9103, 9102 the loop adds org 9102
		// under 9101, then 9103 under 9102. An odd length makes the last pair read past the end.
		for (int i = 0; i < orgAndParent.length; i += 2) {
			orgs.add(org(viewNumber, orgAndParent[i], orgAndParent[i + 1]));
		}
		OrgUnitServiceHelper.add(orgs);
	}

	/**
	 * Number and name both come from the id, so org 9103 becomes "org9103" and "Org 9103", the
	 * name the first test reads back through getOrgProperty.
	 */
	private static OrgParam org(String viewNumber, long id, long parentId) {
		OrgParam param = new OrgParam();
		param.setId(id);
		param.setNumber("org" + id);
		param.setName("Org " + id);
		param.setParentId(parentId);
		param.setViewNumber(viewNumber);
		return param;
	}

	@Test
	public void orgsAddedToAViewAreFoundAboveAndBelowEachOther() {
		// Builds the chain 9101 → 9102 → 9103 in view "ouv", with 9101 as root.
		orgTree("ouv", 9101, 9102, 9101, 9103, 9102);

		// Expects the root's subordinates in the order 9102 then 9103. The superiors of 9103 are
		// only its direct parent 9102, and isParentOrg holds from grandparent to grandchild but
		// not the other way.
		assertEquals(Arrays.asList(9102L, 9103L),
				OrgUnitServiceHelper.getAllSubordinateOrgs("ouv", Collections.singletonList(9101L), false));
		assertEquals(Collections.singletonList(9102L), OrgUnitServiceHelper.getSuperiorOrgs("ouv", 9103L));
		assertTrue(OrgUnitServiceHelper.isParentOrg("ouv", 9101L, 9103L));
		assertFalse(OrgUnitServiceHelper.isParentOrg("ouv", 9103L, 9101L));
		assertEquals("Org 9103", OrgUnitServiceHelper.getOrgProperty(9103L, Arrays.asList("name")).get("name"));
	}

	/** An org's company is the org itself where it is a business unit of the default company view. */
	@Test
	public void aBusinessUnitOfTheCompanyViewIsItsOwnCompany() {
		// Rows go straight into the tables: pattern 9131, org 9132 of that pattern, and view 9133
		// with tree type "10" and FISDEFAULT "1". A structure row puts 9132 at the top of that
		// view, with parent 0 and FISBIZUNIT "1".
		RequestContext.getOrCreate().setUserId("1");
		DB.execute(DBRoute.base, "INSERT INTO T_ORG_PATTERN (FID, FNUMBER, FNAME, FPATTERNTYPE) VALUES (?, ?, ?, ?)",
				new Object[] { 9131, "legal", "Legal entity", "1" });
		DB.execute(DBRoute.base, "INSERT INTO T_ORG_ORG (FID, FNUMBER, FNAME, FORGPATTERNID) VALUES (?, ?, ?, ?)",
				new Object[] { 9132, "org9132", "Org 9132", 9131 });
		DB.execute(DBRoute.base, "INSERT INTO T_ORG_VIEWSCHEMA (FID, FNUMBER, FNAME, FTREETYPE, FISDEFAULT) VALUES"
				+ " (?, ?, ?, ?, ?)", new Object[] { 9133, "10", "Companies", "10", "1" });
		DB.execute(DBRoute.base, "INSERT INTO T_ORG_STRUCTURE (FID, FORGID, FPARENTID, FVIEWID, FLONGNUMBER,"
				+ " FISBIZUNIT) VALUES (?, ?, ?, ?, ?, ?)", new Object[] { 9134, 9132, 0, 9133, "org9132", "1" });

		Map<String, Object> company = OrgUnitServiceHelper.getCompanyByOrg(9132L);
		assertEquals(9132L, ((Number) company.get("id")).longValue());
		assertEquals("Org 9132", company.get("name"));
		// Org 9199 has no rows at all, so the lookup is expected to give an empty map rather than
		// null.
		assertTrue(OrgUnitServiceHelper.getCompanyByOrg(9199L).isEmpty());
	}
}
