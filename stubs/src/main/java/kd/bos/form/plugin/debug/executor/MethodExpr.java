// Stand-in for the platform's MethodExpr: parses a debug expression such as getModel().getValue("name") or (kd.bos.mvc.bill.BillView)getPageId(), a chain of calls and fields whose first part may name a class for a static call.
package kd.bos.form.plugin.debug.executor;

import java.util.ArrayList;
import java.util.List;

import kd.bos.ksql.exception.ParserException;

public class MethodExpr {

	private String returnType;

	private String methodName;

	private List<DMethodParam> params;

	private Instance instance;

	/** What a method is called on: the value of an expression, or a class by name. */
	public static class Instance {

		private final MethodExpr expr;

		private final String instanceName;

		Instance(MethodExpr expr, String instanceName) {
			this.expr = expr;
			this.instanceName = instanceName;
		}

		public MethodExpr getExpr() {
			return expr;
		}

		public String getInstanceName() {
			return instanceName;
		}
	}

	/** The type the expression's first member is looked up on; null for the default. */
	public String getReturnType() {
		return returnType;
	}

	public String getMethodName() {
		return methodName;
	}

	/** The arguments; null for a field. */
	public List<DMethodParam> getParams() {
		return params;
	}

	public Instance getInstance() {
		return instance;
	}

	public static MethodExpr parseMethod(String text) throws ParserException {
		if (text == null || text.trim().isEmpty()) {
			throw new ParserException("The expression is empty.");
		}
		String source = text.trim();
		String castType = null;
		if (source.startsWith("(")) {
			int close = matching(source, 0);
			castType = source.substring(1, close).trim();
			source = source.substring(close + 1).trim();
		}
		List<String> parts = split(source, '.');
		int first = 0;
		StringBuilder className = new StringBuilder();
		while (first < parts.size() - 1 && parts.get(first).indexOf('(') < 0 && isClassPart(parts, first)) {
			className.append(className.length() == 0 ? "" : ".").append(parts.get(first));
			first++;
		}
		MethodExpr expr = null;
		for (int i = first; i < parts.size(); i++) {
			MethodExpr member = parseMember(parts.get(i));
			member.returnType = castType;
			if (expr != null) {
				member.instance = new Instance(expr, null);
			} else if (className.length() > 0) {
				member.instance = new Instance(null, className.toString());
			}
			expr = member;
		}
		if (expr == null) {
			throw new ParserException("No method in the expression: " + text);
		}
		return expr;
	}

	/** A dotted prefix names a class when a part of it starts with a capital letter. */
	private static boolean isClassPart(List<String> parts, int index) {
		for (int i = 0; i <= index; i++) {
			if (Character.isUpperCase(parts.get(i).charAt(0))) {
				return true;
			}
		}
		for (int i = index + 1; i < parts.size() - 1; i++) {
			if (parts.get(i).indexOf('(') >= 0) {
				return false;
			}
			if (Character.isUpperCase(parts.get(i).charAt(0))) {
				return true;
			}
		}
		return false;
	}

	private static MethodExpr parseMember(String part) throws ParserException {
		MethodExpr expr = new MethodExpr();
		int open = part.indexOf('(');
		if (open < 0) {
			expr.methodName = part.trim();
			return expr;
		}
		if (matching(part, open) != part.length() - 1) {
			throw new ParserException("Unbalanced brackets in " + part);
		}
		expr.methodName = part.substring(0, open).trim();
		expr.params = new ArrayList<>();
		String args = part.substring(open + 1, part.length() - 1).trim();
		if (!args.isEmpty()) {
			for (String arg : split(args, ',')) {
				String value = arg.trim();
				if (value.length() >= 2 && (value.charAt(0) == '"' || value.charAt(0) == '\'')
						&& value.charAt(value.length() - 1) == value.charAt(0)) {
					expr.params.add(new DMethodParam(null, value.substring(1, value.length() - 1)));
				} else if (value.indexOf('(') >= 0) {
					expr.params.add(new DMethodParam(parseMethod(value), null));
				} else {
					expr.params.add(new DMethodParam(null, value));
				}
			}
		}
		return expr;
	}

	/** Splits at the separator outside brackets and quotes. */
	private static List<String> split(String text, char separator) throws ParserException {
		List<String> parts = new ArrayList<>();
		int depth = 0;
		char quote = 0;
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quote != 0) {
				quote = c == quote ? 0 : quote;
			} else if (c == '"' || c == '\'') {
				quote = c;
			} else if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			} else if (c == separator && depth == 0) {
				parts.add(checked(text.substring(start, i)));
				start = i + 1;
			}
		}
		if (depth != 0 || quote != 0) {
			throw new ParserException("Unbalanced brackets or quotes in " + text);
		}
		parts.add(checked(text.substring(start)));
		return parts;
	}

	private static String checked(String part) throws ParserException {
		if (part.trim().isEmpty()) {
			throw new ParserException("An empty part in the expression.");
		}
		return part.trim();
	}

	/** The index of the bracket closing the one at open. */
	private static int matching(String text, int open) throws ParserException {
		int depth = 0;
		char quote = 0;
		for (int i = open; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quote != 0) {
				quote = c == quote ? 0 : quote;
			} else if (c == '"' || c == '\'') {
				quote = c;
			} else if (c == '(') {
				depth++;
			} else if (c == ')' && --depth == 0) {
				return i;
			}
		}
		throw new ParserException("Unbalanced brackets in " + text);
	}
}
