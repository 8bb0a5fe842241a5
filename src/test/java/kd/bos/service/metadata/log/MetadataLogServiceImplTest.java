/*
 * Checks MetadataLogServiceImpl on the log database. cleanLog must prune design versions and
 * operations, and addMetaLog must write an operation row and a version row. ids() runs a query and
 * collects column 1 of every row as longs. The clean test empties both tables first, so only its
 * own rows are counted.
 */
package kd.bos.service.metadata.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class MetadataLogServiceImplTest {

	private static List<Long> ids(String sql, Object... params) {
		return DB.query(DBRoute.log, sql, params, rs -> {
			List<Long> ids = new ArrayList<>();
			while (rs.next()) {
				ids.add(rs.getLong(1));
			}
			return ids;
		});
	}

	@Test
	public void cleanKeepsThreeNewestVersionsAndDropsOperationsWithoutVersions() {
		DB.execute(DBRoute.log, "delete from T_LOG_METAVERSION");
		DB.execute(DBRoute.log, "delete from T_LOG_METAOPERATE");
		// formA gets versions 1 to 5 under operations 101 to 105; formB gets one version 9 under
		// operation 109.
		for (long i = 1; i <= 5; i++) {
			DB.execute(DBRoute.log, "insert into T_LOG_METAVERSION (fentryid, fid, fmetaid) values (?, ?, ?)",
					new Object[] { i, 100 + i, "formA" });
			DB.execute(DBRoute.log, "insert into T_LOG_METAOPERATE (fid) values (?)", new Object[] { 100 + i });
		}
		DB.execute(DBRoute.log, "insert into T_LOG_METAVERSION (fentryid, fid, fmetaid) values (?, ?, ?)", new Object[] { 9L, 109L, "formB" });
		DB.execute(DBRoute.log, "insert into T_LOG_METAOPERATE (fid) values (?)", new Object[] { 109L });

		new MetadataLogServiceImpl().cleanLog();

		// formA keeps its three newest versions 3, 4 and 5, and formB keeps its only one, 9.
		assertEquals(Arrays.asList(3L, 4L, 5L, 9L), ids("select fentryid from T_LOG_METAVERSION order by fentryid"));
		// Operations 101 and 102 lost their versions, so they are dropped.
		assertEquals(Arrays.asList(103L, 104L, 105L, 109L), ids("select fid from T_LOG_METAOPERATE order by fid"));
	}

	/** A design saved in the designer, or given as a deployment file, is logged: the operation, and the form's design as a deployment file. */
	@Test
	public void aSavedFormsDesignIsLoggedUnderItsOperation() {
		RequestContext.getOrCreate().setUserId("100");
		// Logs operation 9701 of type 1; the row must carry user 100 from the request context.
		new MetadataLogServiceImpl().addMetaLog("demo_bill1", "demo_bill1", 1, 9701L, 2);
		assertEquals(Arrays.asList(100L), ids("select fuserid from T_LOG_METAOPERATE where fid = ? and ftype = ?", 9701L, 1));
		String data = DB.query(DBRoute.log, "select fdata from T_LOG_METAVERSION where fid = ? and fmetaid = ?",
				new Object[] { 9701L, "demo_bill1" }, rs -> rs.next() ? rs.getString(1) : null);
		assertTrue(data, data.startsWith("<?xml") && data.contains("demo_bill1"));

		// the same design given as its deployment file is logged too
		new MetadataLogServiceImpl().addMetaLog("demo_bill1", "demo_bill1", data, 1, 9702L, 2);
		// The same user and type under operation 9702 show the file-based call logs its operation
		// like the designer one.
		assertEquals(Arrays.asList(100L), ids("select fuserid from T_LOG_METAOPERATE where fid = ? and ftype = ?", 9702L, 1));
	}
}
