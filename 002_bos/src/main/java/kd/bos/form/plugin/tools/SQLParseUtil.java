package kd.bos.form.plugin.tools;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/**
 * Checks the functions an SQL query of the analyzer calls: a query may not call the functions
 * that wait, read or write files, run commands or reach other servers.
 */
public class SQLParseUtil {

	private static final Pattern FUNCTION_CALL = Pattern.compile("(\\bwaitfor\\b|[a-z_][\\w$.]*(?=\\s*\\())");

	private static final Pattern STRING_LITERAL = Pattern.compile("'(?:[^']|'')*'");

	private static final List<String> FORBIDDEN = Arrays.asList("sleep", "pg_sleep", "benchmark", "load_file",
			"pg_read_file", "pg_read_binary_file", "pg_ls_dir", "lo_import", "lo_export", "dblink", "xp_cmdshell",
			"openrowset", "opendatasource", "waitfor", "utl_http", "utl_file", "utl_inaddr", "dbms_pipe",
			"dbms_lock", "dbms_java", "sys_eval", "sys_exec", "file_read", "file_write", "csvread", "csvwrite",
			"link_schema", "java_object");

	private SQLParseUtil() {
	}

	/**
	 * Throws when the query calls a forbidden function; a function named inside a text literal is
	 * no call.
	 */
	public static void checkSQLFunction(String sql) {
		String code = STRING_LITERAL.matcher(sql.toLowerCase(Locale.ROOT)).replaceAll("''");
		Matcher matcher = FUNCTION_CALL.matcher(code);
		while (matcher.find()) {
			String name = matcher.group(1);
			String bareName = name.substring(name.lastIndexOf('.') + 1);
			if (FORBIDDEN.contains(bareName) || FORBIDDEN.contains(name.replace('.', '_'))
					|| name.startsWith("utl_") || name.startsWith("dbms_") || name.contains(".utl_")
					|| name.contains(".dbms_")) {
				throw new KDBizException(String.format(ResManager.loadKDString("查询语句中不允许使用函数%s。",
						"SQLParseUtil_0", "bos-form-business", new Object[0]), bareName));
			}
		}
	}
}
