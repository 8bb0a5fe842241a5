/*
 * Inserts three users, q9201 to q9203, and queries bos_user through QueryServiceHelper: primary
 * keys with a sort and a top count, a single row, and existence by id and by filter.
 */
package kd.bos.servicehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelperTest {

	@Test
	public void queriesRowsKeysAndExistenceOfAnEntity() {
		RequestContext.getOrCreate();
		// The numbers all begin with q92, so the like filter below matches exactly these three
		// rows.
		DB.execute(DBRoute.base, "INSERT INTO T_SEC_USER (FID, FNUMBER, FNAME) VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?)",
				new Object[] { 9201L, "q9201", "Q1", 9202L, "q9202", "Q2", 9203L, "q9203", "Q3" });
		QFilter[] mine = new QFilter[] { new QFilter("number", "like", "q92%") };
		// The sort field is selected along with the id; top cuts the list after the sort.
		assertEquals(Arrays.asList(9203L, 9202L), QueryServiceHelper.queryPrimaryKeys("bos_user", mine, "number desc", 2));
		// Sorted by id ascending with top 2, the keys are 9201 and 9202.
		assertEquals(Arrays.asList(9201L, 9202L), QueryServiceHelper.queryPrimaryKeys("bos_user", mine, "id asc", 2));
		assertEquals("Q2", QueryServiceHelper.queryOne("bos_user", "id,name",
				new QFilter[] { new QFilter("number", "=", "q9202") }).getString("name"));
		// No user q9299 exists: queryOne returns null rather than throwing.
		assertNull(QueryServiceHelper.queryOne("bos_user", "id", new QFilter[] { new QFilter("number", "=", "q9299") }));
		assertTrue(QueryServiceHelper.exists("bos_user", 9203L));
		// A filter that matches no row gives false.
		assertFalse(QueryServiceHelper.exists("bos_user", new QFilter[] { new QFilter("name", "=", "Q9") }));
	}
}
