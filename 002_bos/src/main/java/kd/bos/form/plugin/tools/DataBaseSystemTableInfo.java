package kd.bos.form.plugin.tools;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tables a database keeps for itself, which the SQL analyzer does not query: by the analyzer's
 * database type ("0" Oracle, "1" PostgreSQL, "2" MySQL, "3" DM, "6" SQL Server), the prefixes of
 * their names, with or without a schema.
 */
public class DataBaseSystemTableInfo {

	private static final Map<String, List<String>> SYSTEM_PREFIXES = new HashMap<>();

	static {
		List<String> oracle = Arrays.asList("sys.", "system.", "dba_", "all_", "user_", "v$", "gv$", "v_$", "x$");
		SYSTEM_PREFIXES.put("0", oracle);
		SYSTEM_PREFIXES.put("3", oracle);
		SYSTEM_PREFIXES.put("1", Arrays.asList("pg_", "information_schema.", "pg_catalog."));
		SYSTEM_PREFIXES.put("2", Arrays.asList("information_schema.", "mysql.", "performance_schema.", "sys."));
		SYSTEM_PREFIXES.put("6", Arrays.asList("sys.", "information_schema.", "master.", "msdb.", "tempdb.", "model.",
				"sysobjects", "syscolumns", "sysusers", "syslogins"));
	}

	private DataBaseSystemTableInfo() {
	}

	/**
	 * Whether the table, its name in lower case, is one the database keeps for itself.
	 */
	public static boolean isSystemTable(String table, String dbType) {
		String name = table.trim();
		int schemaEnd = name.indexOf('.');
		String bareName = schemaEnd < 0 ? name : name.substring(schemaEnd + 1);
		for (String prefix : SYSTEM_PREFIXES.getOrDefault(dbType, Collections.emptyList())) {
			if (name.startsWith(prefix) || (!prefix.endsWith(".") && bareName.startsWith(prefix))) {
				return true;
			}
		}
		return false;
	}
}
