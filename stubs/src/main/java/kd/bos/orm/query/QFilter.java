// Stand-in for the platform's QFilter: a query condition (property, compare operator, value) joined with and/or.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public class QFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The compare operator of a filter made by of(): its property is an expression with ? parameters. */
	private static final String EXPRESSION = "expr";
	private static final String FTLIKE = "ftlike";
	private static final String AND = "AND";
	private static final String OR = "OR";

	private static final Pattern TOKEN = Pattern.compile("'(?:[^']|'')*'|[A-Za-z_][A-Za-z0-9_.]*|\\?");

	private final String property;
	private final String cp;
	private final Object value;
	/** True where the value is a property (or expression) to compare with, not a value. */
	private final boolean valueIsExpression;
	private final List<QFilterNest> nests = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		this(property, cp, value, false);
	}

	/** With valueIsExpression, the value names a property to compare with, e.g. ("id", "=", "masterid", true). */
	public QFilter(String property, String cp, Object value, boolean valueIsExpression) {
		this.property = property;
		this.cp = cp == null ? null : cp.trim();
		this.value = value;
		this.valueIsExpression = valueIsExpression;
	}

	/** A filter written as an expression over properties, e.g. "number = ? and id <> masterid". */
	public static QFilter of(String expression, Object... params) {
		return new QFilter(expression, EXPRESSION, params == null ? new Object[0] : params);
	}

	public static QFilter isNull(String property) {
		return new QFilter(property, "is null", null);
	}

	/** Matches rows where the property has no value, e.g. a row without the entry the property is on. */
	public static QFilter notExists(String property) {
		return new QFilter(property, "is null", null);
	}

	public static QFilter like(String property, String value) {
		return new QFilter(property, "like", value);
	}

	/** Matches the text in any of the fields; without a % of its own, anywhere in them. */
	public static QFilter ftlike(String text, String... fields) {
		return new QFilter(String.join(",", fields), FTLIKE, text);
	}

	public String getProperty() {
		return property;
	}

	public String getCP() {
		return cp;
	}

	public Object getValue() {
		return value;
	}

	/** Joins the filter to this one with AND; this filter changes and comes back. */
	public QFilter and(QFilter filter) {
		nests.add(new QFilterNest(AND, filter));
		return this;
	}

	public QFilter and(String property, String cp, Object value) {
		return and(new QFilter(property, cp, value));
	}

	/** Joins the filter to this one with OR; this filter changes and comes back. */
	public QFilter or(QFilter filter) {
		nests.add(new QFilterNest(OR, filter));
		return this;
	}

	public QFilter or(String property, String cp, Object value) {
		return or(new QFilter(property, cp, value));
	}

	public QFilter[] toArray() {
		return new QFilter[] { this };
	}

	/** The joined filters; with children, also the filters joined to those, depth first. */
	public List<QFilterNest> getNests(boolean withChildren) {
		List<QFilterNest> result = new ArrayList<>();
		for (QFilterNest nest : nests) {
			result.add(nest);
			if (withChildren) {
				result.addAll(nest.getFilter().getNests(true));
			}
		}
		return result;
	}

	/**
	 * A new filter of the same shape where each condition, this one's own and each joined one's, is
	 * replaced by what the function makes of it (given alone, without its joined filters).
	 */
	public QFilter trans(Function<QFilter, QFilter> function) {
		QFilter head = function.apply(new QFilter(property, cp, value, valueIsExpression)).copy();
		for (QFilterNest nest : nests) {
			head.nests.add(new QFilterNest(nest.getOp(), nest.getFilter().trans(function)));
		}
		return head;
	}

	/** A deep copy; values are shared. */
	public QFilter copy() {
		QFilter copy = new QFilter(property, cp, value, valueIsExpression);
		for (QFilterNest nest : nests) {
			copy.nests.add(new QFilterNest(nest.getOp(), nest.getFilter().copy()));
		}
		return copy;
	}

	/**
	 * The SQL of the condition with ? for each value, added in order to params. column gives the
	 * column of a property, or null where the name is no property (it is then written as it is).
	 */
	public String toSql(Function<String, String> column, List<Object> params) {
		String sql = ownSql(column, params);
		for (QFilterNest nest : nests) {
			sql = "(" + sql + " " + nest.getOp() + " " + nest.getFilter().toSql(column, params) + ")";
		}
		return sql;
	}

	private static String columnOf(Function<String, String> column, String name) {
		String col = column.apply(name);
		return col == null ? name : col;
	}

	private String ownSql(Function<String, String> column, List<Object> params) {
		String op = cp == null ? "=" : cp.toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
		if (EXPRESSION.equals(op)) {
			return "(" + expressionSql(column, params) + ")";
		}
		if (FTLIKE.equals(op)) {
			String text = String.valueOf(value);
			String pattern = text.contains("%") ? text : "%" + text + "%";
			StringBuilder sb = new StringBuilder("(");
			for (String field : property.split(",")) {
				if (sb.length() > 1) {
					sb.append(" OR ");
				}
				sb.append(columnOf(column, field.trim())).append(" LIKE ?");
				params.add(pattern);
			}
			return sb.append(')').toString();
		}
		String col = columnOf(column, property);
		switch (op) {
		case "is null":
		case "is not null":
			return col + " " + op.toUpperCase(Locale.ROOT);
		case "in":
		case "not in":
			List<Object> values = values(value);
			if (values.isEmpty()) {
				return "in".equals(op) ? "1 = 0" : "1 = 1";
			}
			StringBuilder sb = new StringBuilder(col).append("in".equals(op) ? " IN (" : " NOT IN (");
			for (int i = 0; i < values.size(); i++) {
				sb.append(i == 0 ? "?" : ", ?");
				params.add(values.get(i));
			}
			return sb.append(')').toString();
		case "!=":
			op = "<>";
			break;
		case "=":
		case "<>":
		case "<":
		case "<=":
		case ">":
		case ">=":
		case "like":
		case "not like":
			break;
		default:
			throw new IllegalArgumentException("Unknown compare operator: " + cp);
		}
		if (valueIsExpression && value != null) {
			return col + " " + op.toUpperCase(Locale.ROOT) + " " + columnOf(column, value.toString());
		}
		if (value == null) {
			return col + ("=".equals(op) ? " IS NULL" : "<>".equals(op) ? " IS NOT NULL" : " " + op + " NULL");
		}
		params.add(value);
		return col + " " + op.toUpperCase(Locale.ROOT) + " ?";
	}

	/** The expression with its property names turned to columns and its ? parameters added. */
	private String expressionSql(Function<String, String> column, List<Object> params) {
		Object[] exprParams = (Object[]) value;
		int next = 0;
		StringBuffer sb = new StringBuffer();
		Matcher m = TOKEN.matcher(property);
		while (m.find()) {
			String token = m.group();
			String replacement = token;
			if ("?".equals(token)) {
				params.add(next < exprParams.length ? exprParams[next] : null);
				next++;
			} else if (token.charAt(0) != '\'') {
				String col = column.apply(token);
				replacement = col == null ? token : col;
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static List<Object> values(Object value) {
		if (value == null) {
			return new ArrayList<>();
		}
		if (value instanceof Collection) {
			return new ArrayList<>((Collection<?>) value);
		}
		if (value.getClass().isArray()) {
			List<Object> list = new ArrayList<>();
			for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
				list.add(java.lang.reflect.Array.get(value, i));
			}
			return list;
		}
		return new ArrayList<>(Arrays.asList(value));
	}

	/** The filter as text, values written in: e.g. (optime >= '2020-01-01 00:00:00' AND number = 'A'). */
	@Override
	public String toString() {
		List<Object> params = new ArrayList<>();
		String sql = toSql(name -> null, params);
		StringBuffer sb = new StringBuffer();
		Matcher m = TOKEN.matcher(sql);
		int next = 0;
		while (m.find()) {
			String replacement = m.group();
			if ("?".equals(replacement)) {
				replacement = literal(next < params.size() ? params.get(next) : null);
				next++;
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static String literal(Object value) {
		if (value == null) {
			return "NULL";
		}
		if (value instanceof Number) {
			return value.toString();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "'1'" : "'0'";
		}
		String text = value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value)
				: value.toString();
		return "'" + text.replace("'", "''") + "'";
	}

	/** The filter as JSON, values with their type, read back by fromSerializedString. */
	public String toSerializedString() {
		return toJson().toJSONString();
	}

	/** The JSON of toSerializedString, also as Jackson writes a QFilter. */
	@JsonValue
	JSONObject toJson() {
		JSONObject json = new JSONObject(true);
		json.put("property", property);
		json.put("cp", cp);
		if (valueIsExpression) {
			json.put("valueIsExpression", true);
		}
		if (value instanceof Collection || (value != null && value.getClass().isArray())) {
			JSONArray items = new JSONArray();
			for (Object item : values(value)) {
				items.add(valueJson(item));
			}
			json.put("values", items);
		} else {
			json.put("value", valueJson(value));
		}
		JSONArray nestsJson = new JSONArray();
		for (QFilterNest nest : nests) {
			JSONObject nestJson = new JSONObject(true);
			nestJson.put("op", nest.getOp());
			nestJson.put("filter", nest.getFilter().toJson());
			nestsJson.add(nestJson);
		}
		json.put("nests", nestsJson);
		return json;
	}

	private static JSONObject valueJson(Object value) {
		JSONObject json = new JSONObject(true);
		if (value != null) {
			json.put("type", value.getClass().getName());
			json.put("v", value instanceof Date ? ((Date) value).getTime() : value.toString());
		}
		return json;
	}

	public static QFilter fromSerializedString(String text) {
		return fromJson(JSON.parseObject(text, Feature.OrderedField));
	}

	/** Reads the JSON of toSerializedString, also as Jackson reads a QFilter. */
	@JsonCreator(mode = JsonCreator.Mode.DELEGATING)
	static QFilter fromJson(Map<String, Object> map) {
		JSONObject json = map instanceof JSONObject ? (JSONObject) map : new JSONObject(map);
		Object value;
		if (json.containsKey("values")) {
			List<Object> items = new ArrayList<>();
			for (Object item : json.getJSONArray("values")) {
				items.add(fromValueJson(new JSONObject((Map<String, Object>) item)));
			}
			value = items;
		} else {
			value = json.get("value") == null ? null : fromValueJson(new JSONObject((Map<String, Object>) json.get("value")));
		}
		String cp = json.getString("cp");
		if (EXPRESSION.equals(cp)) {
			value = ((List<?>) value).toArray();
		}
		QFilter filter = new QFilter(json.getString("property"), cp, value, json.getBooleanValue("valueIsExpression"));
		JSONArray nestsJson = json.getJSONArray("nests");
		if (nestsJson != null) {
			for (Object nest : nestsJson) {
				Map<String, Object> nestJson = (Map<String, Object>) nest;
				filter.nests.add(new QFilterNest((String) nestJson.get("op"), fromJson((Map<String, Object>) nestJson.get("filter"))));
			}
		}
		return filter;
	}

	private static Object fromValueJson(JSONObject json) {
		if (json == null || !json.containsKey("type")) {
			return null;
		}
		String type = json.getString("type");
		String v = json.getString("v");
		switch (type) {
		case "java.lang.Long":
			return Long.valueOf(v);
		case "java.lang.Integer":
			return Integer.valueOf(v);
		case "java.lang.Short":
			return Short.valueOf(v);
		case "java.lang.Byte":
			return Byte.valueOf(v);
		case "java.lang.Double":
			return Double.valueOf(v);
		case "java.lang.Float":
			return Float.valueOf(v);
		case "java.math.BigDecimal":
			return new BigDecimal(v);
		case "java.lang.Boolean":
			return Boolean.valueOf(v);
		case "java.sql.Timestamp":
			return new java.sql.Timestamp(Long.parseLong(v));
		case "java.sql.Date":
			return new java.sql.Date(Long.parseLong(v));
		case "java.util.Date":
			return new Date(Long.parseLong(v));
		default:
			return v;
		}
	}

	/** A filter joined to another with AND or OR. */
	public static class QFilterNest implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String op;
		private final QFilter filter;

		public QFilterNest(String op, QFilter filter) {
			this.op = op;
			this.filter = filter;
		}

		public String getOp() {
			return op;
		}

		public QFilter getFilter() {
			return filter;
		}
	}
}
