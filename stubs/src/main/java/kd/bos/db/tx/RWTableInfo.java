// Stand-in for the platform's RWTableInfo: the tables an SQL statement reads or writes, found after its FROM, JOIN, INTO, UPDATE and TABLE words.
package kd.bos.db.tx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RWTableInfo {

	private static final Pattern TOKEN = Pattern.compile("'(?:[^']|'')*'|\"[^\"]*\"|`[^`]*`|\\[[^\\]]*\\]|[\\w$#.]+|\\S");

	private static final Set<String> TABLE_WORDS = new HashSet<>(Arrays.asList("from", "join", "into", "update", "table"));

	private static final Set<String> CLAUSE_WORDS = new HashSet<>(Arrays.asList("where", "group", "order", "having",
			"union", "join", "inner", "left", "right", "full", "cross", "on", "limit", "set", "values", "select",
			"into", "using", "for", "with"));

	private final Set<String> allTables = new LinkedHashSet<>();

	public static RWTableInfo parseRWTableInfo(String sql) {
		RWTableInfo info = new RWTableInfo();
		List<String> tokens = new ArrayList<>();
		Matcher matcher = TOKEN.matcher(sql == null ? "" : sql.replaceAll("/\\*.*?\\*/", " "));
		while (matcher.find()) {
			tokens.add(matcher.group());
		}
		for (int i = 0; i < tokens.size(); i++) {
			String word = tokens.get(i).toLowerCase();
			if (!TABLE_WORDS.contains(word)) {
				continue;
			}
			boolean list = "from".equals(word);
			int j = i + 1;
			while (j < tokens.size() && !"(".equals(tokens.get(j))) {
				info.allTables.add(unquote(tokens.get(j)));
				j++;
				// an alias, then a comma for the next table of a FROM list
				while (j < tokens.size() && !",".equals(tokens.get(j)) && !CLAUSE_WORDS.contains(tokens.get(j).toLowerCase())
						&& !")".equals(tokens.get(j)) && !";".equals(tokens.get(j))) {
					j++;
				}
				if (!list || j >= tokens.size() || !",".equals(tokens.get(j))) {
					break;
				}
				j++;
			}
		}
		return info;
	}

	private static String unquote(String name) {
		return name.replaceAll("[\"`\\[\\]]", "");
	}

	public Set<String> getAllTables() {
		return allTables;
	}
}
