package kd.bos.form.plugin.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import kd.bos.exception.KDBizException;

/**
 * The rules the SQL analyzer applies to a user's statement before and after it runs.
 */
public class SQLQueryAnalyzerRulesTest {

	private static void assertRefused(String sql, String function) {
		try {
			SQLParseUtil.checkSQLFunction(sql);
			fail(sql);
		} catch (KDBizException e) {
			assertTrue(e.getMessage().contains(function));
		}
	}

	@Test
	public void aQueryMayNotCallFunctionsThatWaitOrReachFiles() {
		SQLParseUtil.checkSQLFunction("select count(1), max(fid) from t_a where fname = 'sleep(5)'");
		assertRefused("select SLEEP (5) from dual", "sleep");
		assertRefused("select pg_catalog.pg_read_file('/etc/passwd')", "pg_read_file");
		assertRefused("select dbms_xmlgen.getxml('x') from dual", "getxml");
	}

	@Test
	public void systemTablesAreThoseOfTheStatementsDatabaseType() {
		assertTrue(DataBaseSystemTableInfo.isSystemTable("information_schema.tables", "2"));
		assertTrue(DataBaseSystemTableInfo.isSystemTable("dba_users", "0"));
		assertTrue(DataBaseSystemTableInfo.isSystemTable("sys.user_tables", "3"));
		assertTrue(DataBaseSystemTableInfo.isSystemTable("pg_class", "1"));
		assertFalse(DataBaseSystemTableInfo.isSystemTable("user_tables", "2"));
		assertFalse(DataBaseSystemTableInfo.isSystemTable("t_meta_form", "6"));
	}

	@Test
	public void formattingPutsClausesAndListItemsOnLinesOfTheirOwn() {
		assertEquals("select a,\n    max(b)\nfrom t\nwhere a = 1\n    and b in (\n    select c\n    from u\n)",
				new BasicFormatterImpl().format("select a, max(b) from t where a = 1 and b in (select c from u)"));
		assertEquals("create table t (\n    a int,\n    b varchar(10)\n)",
				new DDLFormatterImpl().format("create table t (a int, b varchar(10))"));
	}
}
