/*
 * Seeds two assistant data rows created by orgs 7100 and 7200 and default control strategies for
 * the detail and group entities, then lists the detail rows each org may use through the base data
 * filter. An assignment from 7100 to 7200 widens what 7200 sees, while an assignment by org 7300
 * of a row it does not use leaves 7300 with nothing. Entities that are shared by all or have no
 * strategy get no filter.
 */
package kd.bos.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
 * Which rows of a base data an organisation may use, under the control strategy of the base data: the assistant
 * data assigned, their groups shared by all, the countries under no control.
 */
public class BaseDataServiceImplTest {

	private static final String ASSIGNED = "bos_assistantdata_detail";

	@BeforeClass
	public static void setUp() {
		RequestContext.getOrCreate().setUserId("1");
		DB.execute(DBRoute.basedata, "MERGE INTO T_BAS_ASSISTANTDATAENTRY (FENTRYID, FCREATEORGID) KEY (FENTRYID) VALUES (?, ?), (?, ?)",
				new Object[] { 7501, 7100, 7502, 7200 });
		// Strategy 1 is set on the detail entity and 5 on the group entity, both with view 01; the
		// tests show the detail filtered and the group not.
		DB.execute(DBRoute.basedata, "INSERT INTO T_BD_DEFAULTCTRLSTRATEGY (FID, FBASEDATAID, FCTRLSTRATEGY, FCTRLVIEW)"
				+ " VALUES (?, ?, ?, ?), (?, ?, ?, ?)",
				new Object[] { 7511, ASSIGNED, "1", "01", 7512, "bos_assistantdatagroup", "5", "01" });
	}

	@AfterClass
	public static void tearDown() {
		// Only the strategy rows are removed; the seeded entries and any assignments stay in the
		// database.
		DB.execute(DBRoute.basedata, "DELETE FROM T_BD_DEFAULTCTRLSTRATEGY WHERE FID IN (?, ?)", new Object[] { 7511, 7512 });
	}

	/**
	 * Runs the org's filter as a query and collects the ids in a TreeSet, so the comparison
	 * ignores query order.
	 */
	private static Set<Object> usable(long orgId) {
		Set<Object> ids = new TreeSet<>();
		for (DynamicObject row : ORM.create().query(ASSIGNED, "id",
				new QFilter[] { BaseDataServiceHelper.getBaseDataFilter(ASSIGNED, orgId) })) {
			ids.add(row.get("id"));
		}
		return ids;
	}

	@Test
	public void anOrganisationUsesWhatItCreatedAndWhatIsAssignedToIt() {
		// Before any assignment, org 7200 sees only 7502, the row it created.
		assertEquals(new TreeSet<>(Arrays.asList(7502L)), usable(7200));
		// For audit on this entity, the org is checked in the createorg property.
		assertEquals("createorg", BaseDataServiceHelper.getVerifyOrgPropertyName(ASSIGNED, "audit"));

		// Org 7100 created row 7501 and assigns it to 7200.
		BaseDataServiceHelper.batchAssignWithDetail(ASSIGNED, 7100L, Arrays.asList(7501L), Arrays.asList(7200L));
		// org 7300 uses neither row, so it cannot hand row 7502 on to itself
		BaseDataServiceHelper.batchAssignWithDetail(ASSIGNED, 7300L, Arrays.asList(7502L), Arrays.asList(7300L));

		// Org 7200 now uses 7501 by assignment and 7502 as its creator.
		assertEquals(new TreeSet<>(Arrays.asList(7501L, 7502L)), usable(7200));
		// Org 7300 created nothing, and its own assignment did not give it row 7502.
		assertEquals(Collections.emptySet(), usable(7300));
	}

	@Test
	public void dataSharedByAllOrUnderNoControlIsNotFiltered() {
		// A null filter means the query is not limited by org: here for the group under strategy 5
		// and for the country, which has no strategy row.
		assertNull(BaseDataServiceHelper.getBaseDataFilter("bos_assistantdatagroup", 7100L));
		assertNull(BaseDataServiceHelper.getBaseDataFilter("bd_country", 7100L));
		// With no filter for the country, no org property is checked on its audit either.
		assertNull(BaseDataServiceHelper.getVerifyOrgPropertyName("bd_country", "audit"));
	}
}
