package kd.bos.form.plugin.tools;

import java.util.List;

/**
 * Lays out a create or alter statement: the items in its outer brackets (columns and constraints)
 * one a line, indented, with the closing bracket on a line of its own.
 */
public class DDLFormatterImpl {

	private static final String INDENT = "    ";

	public String format(String sql) {
		List<String> tokens = BasicFormatterImpl.tokens(sql);
		StringBuilder out = new StringBuilder();
		int depth = 0;
		String previous = "";
		for (String token : tokens) {
			if ("(".equals(token)) {
				depth++;
				if (depth == 1) {
					out.append(out.length() > 0 ? " (" : "(").append('\n').append(INDENT);
				} else {
					out.append(token);
				}
			} else if (")".equals(token)) {
				if (depth == 1) {
					out.append('\n').append(token);
				} else {
					out.append(token);
				}
				depth--;
			} else if (",".equals(token)) {
				out.append(token);
				if (depth == 1) {
					out.append('\n').append(INDENT);
				} else {
					out.append(' ');
				}
			} else {
				char last = out.length() == 0 ? '\n' : out.charAt(out.length() - 1);
				if (last != ' ' && last != '\n' && !"(".equals(previous) && !".".equals(previous) && !".".equals(token)) {
					out.append(' ');
				}
				out.append(token);
			}
			previous = token;
		}
		return out.toString().trim();
	}
}
