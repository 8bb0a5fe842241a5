// Stand-in for the platform's ExprParser: parses spreadsheet-style formulas (numbers, 'text', fields such as a.b,
// + - * / % ^ &, comparisons, and/or/not, function calls) into an Expr.
package kd.bos.formula.excel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ExprParser {

	private final String text;
	private int pos;

	private ExprParser(String text) {
		this.text = text;
	}

	public static Expr parse(String formula) {
		if (formula == null || formula.trim().isEmpty()) {
			throw new IllegalArgumentException("Empty formula");
		}
		ExprParser parser = new ExprParser(formula);
		Expr expr = parser.or();
		parser.skipSpace();
		if (parser.pos < parser.text.length()) {
			throw parser.error("Unexpected '" + parser.text.charAt(parser.pos) + "'");
		}
		return expr;
	}

	private IllegalArgumentException error(String message) {
		return new IllegalArgumentException(message + " at " + pos + " in formula: " + text);
	}

	private void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	/** Takes the first of the operators found next (longest first), or null. */
	private String take(String... ops) {
		skipSpace();
		for (String op : ops) {
			if (text.regionMatches(true, pos, op, 0, op.length())) {
				boolean word = Character.isLetter(op.charAt(0));
				int end = pos + op.length();
				if (word && end < text.length() && isNamePart(text.charAt(end))) {
					continue;
				}
				pos = end;
				return op;
			}
		}
		return null;
	}

	private static boolean isNameStart(char c) {
		return Character.isLetter(c) || c == '_' || c == '$' || c == '#' || c == '@';
	}

	private static boolean isNamePart(char c) {
		return isNameStart(c) || Character.isDigit(c) || c == '.';
	}

	private Expr or() {
		Expr left = and();
		while (take("||", "or") != null) {
			left = new Binary("or", left, and());
		}
		return left;
	}

	private Expr and() {
		Expr left = comparison();
		while (take("&&", "and") != null) {
			left = new Binary("and", left, comparison());
		}
		return left;
	}

	private Expr comparison() {
		Expr left = concat();
		String op;
		while ((op = take("==", "!=", "<>", "<=", ">=", "=", "<", ">")) != null) {
			left = new Binary(op, left, concat());
		}
		return left;
	}

	private Expr concat() {
		Expr left = additive();
		while (!text.startsWith("&&", skip()) && take("&") != null) {
			left = new Binary("&", left, additive());
		}
		return left;
	}

	private int skip() {
		skipSpace();
		return pos;
	}

	private Expr additive() {
		Expr left = term();
		String op;
		while ((op = take("+", "-")) != null) {
			left = new Binary(op, left, term());
		}
		return left;
	}

	private Expr term() {
		Expr left = unary();
		String op;
		while ((op = take("*", "/", "%")) != null) {
			left = new Binary(op, left, unary());
		}
		return left;
	}

	private Expr unary() {
		if (!text.startsWith("!=", skip())) {
			String op = take("-", "+", "!", "not");
			if (op != null) {
				return new Unary(op, unary());
			}
		}
		Expr base = primary();
		if (take("^") != null) {
			return new Binary("^", base, unary());
		}
		return base;
	}

	private Expr primary() {
		skipSpace();
		if (pos >= text.length()) {
			throw error("Formula ends too early");
		}
		char c = text.charAt(pos);
		if (c == '(') {
			pos++;
			Expr inner = or();
			expect(')');
			return inner;
		}
		if (c == '\'' || c == '"') {
			return new Literal(string(c));
		}
		if (Character.isDigit(c) || (c == '.' && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1)))) {
			int start = pos;
			while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
				pos++;
			}
			String digits = text.substring(start, pos);
			// a whole number is handed on as a Long (as the functions read their ids), a fraction as a decimal
			return new Literal(digits.indexOf('.') < 0 && digits.length() < 19 ? (Object) Long.valueOf(digits) : new BigDecimal(digits));
		}
		if (isNameStart(c)) {
			int start = pos;
			while (pos < text.length() && isNamePart(text.charAt(pos))) {
				pos++;
			}
			String name = text.substring(start, pos);
			if (take("(") != null) {
				List<Expr> args = new ArrayList<>();
				if (take(")") == null) {
					do {
						args.add(or());
					} while (take(",") != null);
					expect(')');
				}
				return new Call(name, args.toArray(new Expr[0]));
			}
			if ("true".equalsIgnoreCase(name) || "false".equalsIgnoreCase(name)) {
				return new Literal(Boolean.valueOf(name));
			}
			if ("null".equalsIgnoreCase(name)) {
				return new Literal(null);
			}
			return new Variable(name);
		}
		throw error("Unexpected '" + c + "'");
	}

	private void expect(char c) {
		skipSpace();
		if (pos >= text.length() || text.charAt(pos) != c) {
			throw error("'" + c + "' expected");
		}
		pos++;
	}

	/** A quoted text; the quote doubled stands for itself. */
	private String string(char quote) {
		StringBuilder sb = new StringBuilder();
		pos++;
		while (pos < text.length()) {
			char c = text.charAt(pos++);
			if (c == quote) {
				if (pos < text.length() && text.charAt(pos) == quote) {
					sb.append(quote);
					pos++;
				} else {
					return sb.toString();
				}
			} else {
				sb.append(c);
			}
		}
		throw error("Text not closed");
	}

	// values

	static BigDecimal number(Object v) {
		if (v == null || "".equals(v)) {
			return BigDecimal.ZERO;
		}
		if (v instanceof BigDecimal) {
			return (BigDecimal) v;
		}
		if (v instanceof Boolean) {
			return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
		}
		if (v instanceof Date) {
			return BigDecimal.valueOf(((Date) v).getTime());
		}
		return new BigDecimal(v.toString().trim());
	}

	static boolean isNumber(Object v) {
		if (v instanceof Number) {
			return true;
		}
		if (v instanceof String) {
			try {
				new BigDecimal(((String) v).trim());
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return false;
	}

	static boolean truth(Object v) {
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		if (v == null) {
			return false;
		}
		if (v instanceof String) {
			return "true".equalsIgnoreCase((String) v) || (isNumber(v) && number(v).signum() != 0);
		}
		return number(v).signum() != 0;
	}

	static String text(Object v) {
		return v == null ? "" : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static int compare(Object a, Object b) {
		if ((a == null || isNumber(a)) && (b == null || isNumber(b))) {
			return number(a).compareTo(number(b));
		}
		if (a instanceof Date && b instanceof Date) {
			return ((Date) a).compareTo((Date) b);
		}
		if (a instanceof Comparable && b != null && a.getClass() == b.getClass()) {
			return ((Comparable) a).compareTo(b);
		}
		return text(a).compareTo(text(b));
	}

	private static final class Literal extends Expr {
		private final Object value;

		Literal(Object value) {
			this.value = value;
		}

		@Override
		public Object execute(ExecuteContext context) {
			return value;
		}

		@Override
		public void accept(ExprVisitor visitor) {
		}
	}

	private static final class Variable extends Expr {
		private final String name;

		Variable(String name) {
			this.name = name;
		}

		@Override
		public Object execute(ExecuteContext context) {
			return context.getValue(name);
		}

		@Override
		public void accept(ExprVisitor visitor) {
			visitor.visitVariable(name);
		}
	}

	private static final class Unary extends Expr {
		private final String op;
		private final Expr operand;

		Unary(String op, Expr operand) {
			this.op = op;
			this.operand = operand;
		}

		@Override
		public Object execute(ExecuteContext context) {
			Object v = operand.execute(context);
			switch (op) {
			case "-":
				return number(v).negate();
			case "+":
				return number(v);
			default:
				return !truth(v);
			}
		}

		@Override
		public void accept(ExprVisitor visitor) {
			operand.accept(visitor);
		}
	}

	private static final class Binary extends Expr {
		private final String op;
		private final Expr left;
		private final Expr right;

		Binary(String op, Expr left, Expr right) {
			this.op = op.toLowerCase();
			this.left = left;
			this.right = right;
		}

		@Override
		public Object execute(ExecuteContext context) {
			Object a = left.execute(context);
			if ("and".equals(op)) {
				return truth(a) && truth(right.execute(context));
			}
			if ("or".equals(op)) {
				return truth(a) || truth(right.execute(context));
			}
			Object b = right.execute(context);
			switch (op) {
			case "+":
				if ((a instanceof String && !isNumber(a)) || (b instanceof String && !isNumber(b))) {
					return text(a) + text(b);
				}
				return number(a).add(number(b));
			case "-":
				return number(a).subtract(number(b));
			case "*":
				return number(a).multiply(number(b));
			case "/":
				return number(a).divide(number(b), 10, RoundingMode.HALF_UP);
			case "%":
				return number(a).remainder(number(b));
			case "^":
				return BigDecimal.valueOf(Math.pow(number(a).doubleValue(), number(b).doubleValue()));
			case "&":
				return text(a) + text(b);
			case "=":
			case "==":
				return a == null || b == null ? a == b : compare(a, b) == 0;
			case "<>":
			case "!=":
				return a == null || b == null ? a != b : compare(a, b) != 0;
			case "<":
				return compare(a, b) < 0;
			case ">":
				return compare(a, b) > 0;
			case "<=":
				return compare(a, b) <= 0;
			default:
				return compare(a, b) >= 0;
			}
		}

		@Override
		public void accept(ExprVisitor visitor) {
			left.accept(visitor);
			right.accept(visitor);
		}
	}

	private static final class Call extends Expr {
		private final String name;
		private final Expr[] args;

		Call(String name, Expr[] args) {
			this.name = name;
			this.args = args;
		}

		@Override
		public Object execute(ExecuteContext context) {
			UDFunction function = context.getFunction(name);
			String fn = name.toUpperCase();
			if (function == null && "IF".equals(fn)) {
				Object otherwise = args.length > 2 ? args[2].execute(context) : Boolean.FALSE;
				return truth(args[0].execute(context)) ? args[1].execute(context) : otherwise;
			}
			Object[] values = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				values[i] = args[i].execute(context);
			}
			if (function != null) {
				return function.call(values);
			}
			return builtIn(fn, values);
		}

		private Object builtIn(String fn, Object[] v) {
			switch (fn) {
			case "AND":
				for (Object o : v) {
					if (!truth(o)) {
						return false;
					}
				}
				return true;
			case "OR":
				for (Object o : v) {
					if (truth(o)) {
						return true;
					}
				}
				return false;
			case "NOT":
				return !truth(v[0]);
			case "ABS":
				return number(v[0]).abs();
			case "ROUND":
				return number(v[0]).setScale(v.length > 1 ? number(v[1]).intValue() : 0, RoundingMode.HALF_UP);
			case "SUM": {
				BigDecimal sum = BigDecimal.ZERO;
				for (Object o : v) {
					sum = sum.add(number(o));
				}
				return sum;
			}
			case "MAX":
			case "MIN": {
				Object best = null;
				for (Object o : v) {
					if (best == null || ("MAX".equals(fn) ? compare(o, best) > 0 : compare(o, best) < 0)) {
						best = o;
					}
				}
				return best;
			}
			case "LEN":
				return BigDecimal.valueOf(text(v[0]).length());
			case "LEFT":
				return text(v[0]).substring(0, Math.min(text(v[0]).length(), v.length > 1 ? number(v[1]).intValue() : 1));
			case "RIGHT": {
				String s = text(v[0]);
				return s.substring(Math.max(0, s.length() - (v.length > 1 ? number(v[1]).intValue() : 1)));
			}
			case "MID": {
				String s = text(v[0]);
				int from = Math.min(s.length(), Math.max(0, number(v[1]).intValue() - 1));
				return s.substring(from, Math.min(s.length(), from + number(v[2]).intValue()));
			}
			case "CONCATENATE": {
				StringBuilder sb = new StringBuilder();
				for (Object o : v) {
					sb.append(text(o));
				}
				return sb.toString();
			}
			case "ISNULL":
			case "ISBLANK":
				return v[0] == null || "".equals(v[0]);
			case "NOW":
				return new Date();
			case "TODAY": {
				Calendar c = Calendar.getInstance();
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				return c.getTime();
			}
			default:
				throw new IllegalArgumentException("Unknown function " + name);
			}
		}

		@Override
		public void accept(ExprVisitor visitor) {
			visitor.visitFunction(name);
			for (Expr arg : args) {
				arg.accept(visitor);
			}
		}
	}
}
