package kd.bos.form.plugin.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/**
 * The rules the SQL analyzer applies to a user's statement before and after it runs, and its window that runs it.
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

	/** A click on the window's toolbar item of the operation, with the statement in its editor. */
	private static String click(IFormView window, String item, String operation, String sql) {
		Map<String, Object> args = new HashMap<>();
		args.put("itemKey", item);
		args.put("operationKey", operation);
		return FormFixture.post(window, Collections.singletonMap("sqlarea", sql), "toolbarap", "itemClick", args);
	}

	/**
	 * The SQL window runs its statement and shows a table's definition from its items, each result on a page that the
	 * licence stand-in refuses and that shows the rows when opened as the window shows it; it reads the table from the
	 * system tables of the kind of database the data center's address names, the embedded one in SQL Server's mode,
	 * which it has no explain for; an empty statement is refused.
	 */
	@Test
	public void theWindowRunsItsStatementAndShowsATablesDefinitionFromItsItems() {
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1 (fid, fbillno) KEY (fid) VALUES (?, ?)", new Object[] { 2701L, "SQ-1" });
		RequestContext.getOrCreate().setAccountId("local"); // the data center of the logged-in user, whose database it runs on
		RequestContext.get().setTenantId("local");
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bd_ksql_query_view");
		IFormView window = FormFixture.show(parameter);
		String sql = "select fbillno from t_demo_bill1";

		String ran = click(window, "button_execute_ksql", "button_ksql_code_child", sql);
		assertTrue(ran, ran.contains("执行成功") && ran.contains("没有可用的许可"));
		Map<String, Object> result = new HashMap<>();
		result.put("dbRoute", DBRoute.basedata.getRouteKey());
		result.put("sql", sql);
		String rows = FormFixture.invoke(FormFixture.dialog("bd_ksql_query_view", "bd_ksql_result_grid", result), "", "loadData");
		assertTrue(rows, rows.contains("\"SQ-1\"]"));

		// the definition's row heads the history, run (6), not failed; the table's name is found whatever its case
		String defined = click(window, "button_table_definition", "button_table_definition_code_child", "t_demo_bill1");
		IDataModel history = FormFixture.current(window).getModel();
		assertEquals(defined, "6 1", history.getValue("executetype", 0) + " " + history.getValue("executeresult", 0));
		result.put("sql", "/*dialect*/select * from INFORMATION_SCHEMA.COLUMNS where table_name = 't_demo_bill1'");
		String columns = FormFixture.invoke(FormFixture.dialog("bd_ksql_query_view", "bd_ksql_result_grid", result), "", "loadData");
		assertTrue(columns, columns.contains("\"FBILLNO\""));
		String explained = click(window, "button_explain_sql", "button_explain_sql_code_child", sql);
		assertTrue(explained, explained.contains("未处理该数据库类型：6"));

		assertTrue(click(window, "button_execute_ksql", "button_ksql_code_child", "").contains("没有可使用的SQL语句"));
	}
}
