/*
 * Reformats a SQL statement in one left-to-right pass over its tokens. format splits the text with
 * TOKEN and, for each token, chooses whether to break the line before it, indent it, or join it
 * with or without a space. The indent level and whether commas break lines are kept as current
 * values. Both are pushed on two stacks when a bracket opens a subquery and popped when it closes.
 * isSubqueryEnd and depthIsClause scan backward over the tokens to match brackets, and newLine and
 * space edit the tail of the output.
 */
package kd.bos.form.plugin.tools;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lays out a select, insert, update or delete statement over several lines: each clause on a line
 * of its own, the items of a select or set list one a line, conditions joined by and/or on lines
 * of their own, and subqueries indented.
 */
public class BasicFormatterImpl {

	/**
	 * The alternatives, in order, are quoted strings with doubled quotes, double-quoted, backtick
	 * and bracketed names, block comments, words that may hold dots and parameter marks,
	 * two-character operators, then any single non-space character; whitespace between tokens is
	 * dropped.
	 */
	static final Pattern TOKEN = Pattern.compile("'(?:[^']|'')*'|\"[^\"]*\"|`[^`]*`|\\[[^\\]]*\\]|/\\*.*?\\*/|[\\w$#.@:?]+|<>|<=|>=|!=|\\|\\||\\S",
			Pattern.DOTALL);

	private static final String INDENT = "    ";

	/**
	 * Keywords that start a new line at the current indent, unless isPartOfPrevious ties them to
	 * the word before.
	 */
	private static final Set<String> CLAUSES = new HashSet<>(Arrays.asList("select", "from", "where", "having",
			"union", "values", "set", "update", "insert", "delete", "group", "order", "join", "left", "right",
			"inner", "full", "cross", "minus", "intersect", "except", "limit"));

	private static final Set<String> JOIN_PREFIXES = new HashSet<>(Arrays.asList("left", "right", "inner", "full",
			"cross", "outer"));

	/**
	 * Clauses whose items go one to a line after each comma.
	 */
	private static final Set<String> LIST_CLAUSES = new HashSet<>(Arrays.asList("select", "set"));

	public String format(String sql) {
		List<String> tokens = tokens(sql);
		StringBuilder out = new StringBuilder();
		Deque<Integer> indents = new ArrayDeque<>();
		Deque<Boolean> listFlags = new ArrayDeque<>();
		int indent = 0;
		boolean inList = false;
		// previous holds the lower-cased token, so keyword checks against it ignore case.
		String previous = "";
		for (int i = 0; i < tokens.size(); i++) {
			String token = tokens.get(i);
			String word = token.toLowerCase(Locale.ROOT);
			String next = i + 1 < tokens.size() ? tokens.get(i + 1).toLowerCase(Locale.ROOT) : "";
			// For example, LEFT starts a line and the JOIN after it stays on that line, while
			// GROUP starts a line and BY follows it after a space.
			if (CLAUSES.contains(word) && !isPartOfPrevious(previous, word)) {
				newLine(out, indent);
				out.append(token);
				inList = LIST_CLAUSES.contains(word);
			} else if ("and".equals(word) || "or".equals(word)) {
				// and, or and on go one level deeper than the clause they belong to.
				newLine(out, indent + 1);
				out.append(token);
			} else if ("on".equals(word)) {
				newLine(out, indent + 1);
				out.append(token);
			} else if ("(".equals(token) && "select".equals(next)) {
				space(out).append(token);
				indents.push(indent);
				listFlags.push(inList);
				indent++;
			} else if (")".equals(token) && !indents.isEmpty() && isSubqueryEnd(tokens, i)) {
				indent = indents.pop();
				inList = listFlags.pop();
				newLine(out, indent);
				out.append(token);
			} else if (",".equals(token)) {
				out.append(token);
				// In select and set lists a comma breaks the line only at clause level, so the
				// comma in coalesce(a, b) stays inline.
				if (inList && depthIsClause(tokens, i)) {
					newLine(out, indent + 1);
				}
			} else if ("(".equals(token) || ")".equals(token) || ".".equals(token)) {
				out.append(token);
			} else {
				// No space follows an opening bracket or a dot, so count ( * ) comes out as
				// count(*).
				if (!previous.equals("(") && !previous.equals(".")) {
					space(out);
				}
				out.append(token);
			}
			previous = word;
		}
		// trim removes the leading indent when the statement starts with and, or or on, and any
		// trailing blanks.
		return out.toString().trim();
	}

	static List<String> tokens(String sql) {
		List<String> tokens = new ArrayList<>();
		// A null statement is formatted as an empty string.
		Matcher matcher = TOKEN.matcher(sql == null ? "" : sql);
		while (matcher.find()) {
			tokens.add(matcher.group());
		}
		return tokens;
	}

	/** "outer join", "left join", "group by" and "order by" stay on one line. */
	private static boolean isPartOfPrevious(String previous, String word) {
		// Besides the join forms, this also keeps on delete and character set together, so delete
		// and set do not open a clause there.
		return "join".equals(word) && JOIN_PREFIXES.contains(previous)
				|| "outer".equals(word) && JOIN_PREFIXES.contains(previous)
				|| "delete".equals(word) && "on".equals(previous)
				|| "set".equals(word) && "character".equals(previous);
	}

	/** Whether the bracket closes a subquery: its opening bracket is followed by select. */
	private static boolean isSubqueryEnd(List<String> tokens, int close) {
		// Walking back from the closing bracket, the opening bracket that brings the depth to zero
		// is its match; in (select a from t) that match is followed by select, so the result is
		// true.
		int depth = 0;
		for (int i = close; i >= 0; i--) {
			String token = tokens.get(i);
			if (")".equals(token)) {
				depth++;
			} else if ("(".equals(token) && --depth == 0) {
				return i + 1 < tokens.size() && "select".equalsIgnoreCase(tokens.get(i + 1));
			}
		}
		// Without a matching opening bracket, the bracket does not end a subquery.
		return false;
	}

	/** Whether the comma separates items of the clause, not arguments of a function. */
	private static boolean depthIsClause(List<String> tokens, int comma) {
		// Walking back from the comma, a clause keyword at depth zero means a clause item, while
		// an unmatched opening bracket means function arguments unless that bracket opens a
		// subquery.
		int depth = 0;
		for (int i = comma; i >= 0; i--) {
			String token = tokens.get(i);
			if (")".equals(token)) {
				depth++;
			} else if ("(".equals(token)) {
				if (depth == 0) {
					return i + 1 < tokens.size() && "select".equalsIgnoreCase(tokens.get(i + 1));
				}
				depth--;
			} else if (depth == 0 && CLAUSES.contains(token.toLowerCase(Locale.ROOT))) {
				return true;
			}
		}
		// Reaching the first token counts as clause level.
		return true;
	}

	private static StringBuilder space(StringBuilder out) {
		// One space is added unless the output is empty or already ends in a space or a line
		// break.
		if (out.length() > 0 && out.charAt(out.length() - 1) != ' ' && out.charAt(out.length() - 1) != '\n') {
			out.append(' ');
		}
		return out;
	}

	private static void newLine(StringBuilder out, int indent) {
		// Trailing spaces are cut before the break so lines do not end in blanks, and no break is
		// written at the very start.
		while (out.length() > 0 && out.charAt(out.length() - 1) == ' ') {
			out.setLength(out.length() - 1);
		}
		if (out.length() > 0) {
			out.append('\n');
		}
		for (int i = 0; i < indent; i++) {
			out.append(INDENT);
		}
	}
}
