// Stand-in for the platform's StringTemplateParser: fills the macros ("{name}") of a message template.
package kd.bos.entity.earlywarn.kit;

import java.util.function.Function;

public class StringTemplateParser {

	/**
	 * The template with each macro "{name}" replaced by what the resolver gives for the name; a macro the
	 * resolver gives null for stays as it is.
	 */
	public String parse(String template, Function<String, String> resolver) {
		if (template == null) {
			return null;
		}
		StringBuilder result = new StringBuilder(template.length());
		int pos = 0;
		while (pos < template.length()) {
			int start = template.indexOf('{', pos);
			int end = start < 0 ? -1 : template.indexOf('}', start + 1);
			if (end < 0) {
				result.append(template, pos, template.length());
				break;
			}
			result.append(template, pos, start);
			String name = template.substring(start + 1, end).trim();
			String value = name.isEmpty() ? null : resolver.apply(name);
			result.append(value == null ? template.substring(start, end + 1) : value);
			pos = end + 1;
		}
		return result.toString();
	}
}
