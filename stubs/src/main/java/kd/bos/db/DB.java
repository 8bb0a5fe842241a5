// Stand-in for the platform's DB: runs SQL with parameters on the embedded H2 database.
package kd.bos.db;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import org.h2.tools.RunScript;

import kd.bos.algo.DataSet;
import kd.bos.algo.dataset.MemoryDataSet;
import kd.bos.db.splittingread.ThreadReadWriteContext;
import kd.bos.db.tx.TX;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.xdb.QueryTimeout;

public class DB {

	private static final Log log = LogFactory.getLog(DB.class);

	/** SQL Server's mode, whose names (of tables, columns, ...) compare without case, in the catalog too. */
	public static final String DEFAULT_URL = "jdbc:h2:mem:kd;MODE=MSSQLServer;CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1";

	/**
	 * Ids grow from the start time (4096 a millisecond since 2020), so ids of an earlier run of a kept
	 * database stay below, and they stay exact as numbers in a browser.
	 */
	private static final AtomicLong ids = new AtomicLong((System.currentTimeMillis() - 1577836800000L) << 12);

	private static volatile boolean initialized;

	private DB() {
	}

	/**
	 * A new connection to the embedded database. The first one runs the resources db/schema.sql and
	 * then db/data.sql, every one of each name that the class path holds, then each part's db/NNN_name.sql
	 * in part order.
	 */
	public static Connection getConnection() {
		try {
			Connection con = DriverManager.getConnection(System.getProperty("db.url", DEFAULT_URL));
			if (!initialized) {
				init(con);
			}
			return con;
		} catch (SQLException e) {
			throw new KDException(e, BosErrorCode.dataSource, e.getMessage());
		}
	}

	private static synchronized void init(Connection con) throws SQLException {
		if (initialized) {
			return;
		}
		runScript(con, "db/schema.sql");
		runScript(con, "db/data.sql");
		for (String part : partScripts()) {
			runScript(con, "db/" + part);
		}
		initialized = true;
	}

	/** The names of the parts' files (db/001_bos.sql, ...) in the class path's db folders, in part order. */
	private static java.util.SortedSet<String> partScripts() throws SQLException {
		java.util.SortedSet<String> names = new java.util.TreeSet<>();
		try {
			java.util.Enumeration<java.net.URL> dirs = DB.class.getClassLoader().getResources("db");
			while (dirs.hasMoreElements()) {
				java.net.URL dir = dirs.nextElement();
				if ("jar".equals(dir.getProtocol())) {
					java.util.Enumeration<java.util.jar.JarEntry> entries = ((java.net.JarURLConnection) dir.openConnection())
							.getJarFile().entries();
					while (entries.hasMoreElements()) {
						names.add(entries.nextElement().getName());
					}
				} else {
					String[] files = new java.io.File(dir.toURI()).list();
					for (String file : files == null ? new String[0] : files) {
						names.add("db/" + file);
					}
				}
			}
		} catch (java.io.IOException | java.net.URISyntaxException e) {
			throw new SQLException(e);
		}
		java.util.SortedSet<String> parts = new java.util.TreeSet<>();
		for (String name : names) {
			if (name.matches("db/\\d{3}_\\w+\\.sql")) {
				parts.add(name.substring(3));
			}
		}
		return parts;
	}

	/** Runs every resource of that name on the class path (each part may ship its own). */
	private static void runScript(Connection con, String resource) throws SQLException {
		try {
			java.util.Enumeration<java.net.URL> urls = DB.class.getClassLoader().getResources(resource);
			while (urls.hasMoreElements()) {
				java.net.URL url = urls.nextElement();
				log.info("DB runs " + url);
				try (InputStream in = url.openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
					RunScript.execute(con, reader);
				}
			}
		} catch (java.io.IOException e) {
			throw new SQLException(e);
		}
	}

	private interface Work<T> {
		T run(Connection con) throws Exception;
	}

	/** Runs the work on the connection of the thread's transaction, or on a connection of its own. */
	private static <T> T run(String sql, Work<T> work) {
		Connection txCon = TX.getConnection();
		Connection con = txCon != null ? txCon : getConnection();
		try {
			return work.run(con);
		} catch (KDException e) {
			throw e;
		} catch (Exception e) {
			log.error("DB fails on: " + sql, e);
			throw new KDException(e, BosErrorCode.sQL, e.getMessage());
		} finally {
			if (txCon == null) {
				try {
					con.close();
				} catch (SQLException e) {
					log.error(e);
				}
			}
		}
	}

	/**
	 * KSQL's guarded statement "IF NOT EXISTS (query) statement" (the query on its views KSQL_USERTABLES, KSQL_INDEXES of
	 * db/schema.sql): the statement runs when the query finds no row.
	 */
	private static final java.util.regex.Pattern KSQL_GUARD = java.util.regex.Pattern.compile("^\\s*IF\\s+NOT\\s+EXISTS\\s*\\(",
			java.util.regex.Pattern.CASE_INSENSITIVE);

	/**
	 * The statements that change the catalog (CREATE, ALTER, DROP) run one at a time: side by side, the embedded database
	 * stalls on them (an ALTER that copies its table holds the database while it waits for the catalog's lock, which
	 * another such statement holds while it waits for the database) until the lock times out.
	 */
	private static final java.util.regex.Pattern DDL = java.util.regex.Pattern.compile("^\\s*(CREATE|ALTER|DROP)\\s",
			java.util.regex.Pattern.CASE_INSENSITIVE);

	private static PreparedStatement prepare(Connection con, String sql, Object[] params) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		ps.setQueryTimeout(QueryTimeout.get());
		bind(ps, params);
		return ps;
	}

	/** The statement that a guarded statement runs (the whole sql if it has no guard), or null where its guard finds a row. */
	private static String unguarded(Connection con, String sql) throws SQLException {
		java.util.regex.Matcher guard = KSQL_GUARD.matcher(sql);
		if (!guard.find()) {
			return sql;
		}
		int end = guard.end();
		for (int depth = 1; depth > 0; end++) {
			char c = sql.charAt(end);
			if (c == '\'') {
				end = sql.indexOf('\'', end + 1);
			} else if (c == '(' || c == ')') {
				depth += c == '(' ? 1 : -1;
			}
		}
		try (PreparedStatement ps = con.prepareStatement(sql.substring(guard.end(), end - 1)); ResultSet rs = ps.executeQuery()) {
			return rs.next() ? null : sql.substring(end);
		}
	}

	private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
		if (params == null) {
			return;
		}
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, toJdbc(params[i]));
		}
	}

	/** A parameter's value as JDBC takes it: SqlParameter gives its value, booleans are stored as '1' and '0'. */
	private static Object toJdbc(Object param) {
		Object value = param instanceof kd.bos.dataentity.SqlParameter
				? ((kd.bos.dataentity.SqlParameter) param).getValue() : param;
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "1" : "0";
		}
		if (value instanceof Character) {
			return value.toString();
		}
		if (value instanceof java.util.Date && !(value instanceof java.sql.Date) && !(value instanceof java.sql.Time)
				&& !(value instanceof java.sql.Timestamp)) {
			return new java.sql.Timestamp(((java.util.Date) value).getTime());
		}
		return value;
	}

	public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
		return query(route, sql, null, handler);
	}

	public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
		return run(sql, con -> {
			try (PreparedStatement ps = prepare(con, sql, params); ResultSet rs = ps.executeQuery()) {
				return handler.handle(rs);
			}
		});
	}

	public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
		return query(route, sql.getSQL(), sql.getParams(), handler);
	}

	/** Reads the rows of the query into an in-memory DataSet. */
	public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
		return queryDataSet(algoKey, route, sql, null);
	}

	public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
		return query(route, sql, params, MemoryDataSet::read);
	}

	/** Runs the statement; true once it has run (a failure throws). */
	public static boolean execute(DBRoute route, String sql) {
		return execute(route, sql, null);
	}

	public static boolean execute(DBRoute route, String sql, Object[] params) {
		update(route, sql, params);
		return true;
	}

	public static boolean execute(DBRoute route, SqlBuilder sql) {
		return execute(route, sql.getSQL(), sql.getParams());
	}

	/** Runs the statement and gives the count of rows it changed. */
	public static int update(DBRoute route, String sql, Object[] params) {
		return run(sql, con -> {
			String statement = unguarded(con, sql);
			if (statement == null) {
				return 0;
			}
			if (DDL.matcher(statement).find()) {
				synchronized (DDL) {
					return runStatement(con, statement, params);
				}
			}
			return runStatement(con, statement, params);
		});
	}

	private static int runStatement(Connection con, String statement, Object[] params) throws SQLException {
		try (PreparedStatement ps = prepare(con, statement, params)) {
			ps.execute();
			return Math.max(ps.getUpdateCount(), 0);
		}
	}

	/** Runs the statement once for each parameter row, in one batch. */
	public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
		if (paramsList == null || paramsList.isEmpty()) {
			return new int[0];
		}
		return run(sql, con -> {
			try (PreparedStatement ps = con.prepareStatement(sql)) {
				ps.setQueryTimeout(QueryTimeout.get());
				for (Object[] params : paramsList) {
					bind(ps, params);
					ps.addBatch();
				}
				return ps.executeBatch();
			}
		});
	}

	public static long genGlobalLongId() {
		return ids.incrementAndGet();
	}

	public static long[] genGlobalLongIds(int count) {
		long[] result = new long[count];
		for (int i = 0; i < count; i++) {
			result[i] = genGlobalLongId();
		}
		return result;
	}

	/** Ids are unique over all tables, so the table name only names what they are for. */
	public static long genLongId(String tableName) {
		return genGlobalLongId();
	}

	public static long[] genLongIds(String tableName, int count) {
		return genGlobalLongIds(count);
	}

	public static String genStringId(String tableName) {
		return Long.toString(genGlobalLongId(), 36).toUpperCase(Locale.ROOT);
	}

	public static String[] genStringIds(String tableName, int count) {
		String[] result = new String[count];
		for (int i = 0; i < count; i++) {
			result[i] = genStringId(tableName);
		}
		return result;
	}

	public static boolean exitsTable(DBRoute route, String tableName) {
		return query(route, "SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE UPPER(TABLE_NAME) = ?",
				new Object[] { upper(tableName) }, ResultSet::next);
	}

	public static boolean exitsIndex(DBRoute route, String tableName, String indexName) {
		return query(route,
				"SELECT 1 FROM INFORMATION_SCHEMA.INDEXES WHERE UPPER(TABLE_NAME) = ? AND UPPER(INDEX_NAME) = ?",
				new Object[] { upper(tableName), upper(indexName) }, ResultSet::next);
	}

	public static List<String> getColumnNames(DBRoute route, String tableName) {
		return query(route, "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE UPPER(TABLE_NAME) = ? ORDER BY ORDINAL_POSITION",
				new Object[] { upper(tableName) }, DB::firstColumn);
	}

	public static List<String> getPrimaryKeys(DBRoute route, String tableName) {
		return query(route, "SELECT k.COLUMN_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS c"
				+ " INNER JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE k ON k.CONSTRAINT_NAME = c.CONSTRAINT_NAME"
				+ " AND k.TABLE_NAME = c.TABLE_NAME WHERE c.CONSTRAINT_TYPE = ? AND UPPER(c.TABLE_NAME) = ?"
				+ " ORDER BY k.ORDINAL_POSITION", new Object[] { "PRIMARY KEY", upper(tableName) }, DB::firstColumn);
	}

	private static List<String> firstColumn(ResultSet rs) throws SQLException {
		List<String> names = new ArrayList<>();
		while (rs.next()) {
			names.add(rs.getString(1));
		}
		return names;
	}

	private static String upper(String name) {
		return name == null ? null : name.trim().toUpperCase(Locale.ROOT);
	}

	/** The embedded H2 database runs in SQL Server mode. */
	public static DBType getDBType(DBRoute route) {
		return DBType.SQLServer;
	}

	/** No sharding here. */
	public static boolean isXDBEnable() {
		return false;
	}

	public static QueryTimeout timeout(int seconds) {
		return new QueryTimeout(seconds);
	}

	/** One database serves reads and writes, so the scope only opens and closes. */
	public static ThreadReadWriteContext beginThreadRead(String scene) {
		return new ThreadReadWriteContext();
	}

	public static ThreadReadWriteContext beginThreadWrite() {
		return new ThreadReadWriteContext();
	}

	/** Connections are not counted a thread here, so there is no check to switch off. */
	public static void __setIgnoreCheckThreadGetMaxConnectionCount(boolean ignore) {
	}
}
