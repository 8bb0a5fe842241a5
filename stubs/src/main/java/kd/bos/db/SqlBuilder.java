// Stand-in for the platform's SqlBuilder: builds SQL text with its parameters.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class SqlBuilder {

	private final StringBuilder sql = new StringBuilder();
	private final List<Object> params = new ArrayList<>();

	public SqlBuilder append(String sqlText, Object... values) {
		sql.append(sqlText);
		if (values != null) {
			params.addAll(Arrays.asList(values));
		}
		return this;
	}

	/** Appends " field IN (?, ...)" with one parameter a value; no value matches no row. */
	public SqlBuilder appendIn(String field, Object[] values) {
		if (values == null || values.length == 0) {
			sql.append(" 1 = 0");
			return this;
		}
		sql.append(' ').append(field).append(" IN (");
		for (int i = 0; i < values.length; i++) {
			sql.append(i == 0 ? "?" : ", ?");
			params.add(values[i]);
		}
		sql.append(')');
		return this;
	}

	public SqlBuilder appendIn(String field, Collection<?> values) {
		return appendIn(field, values == null ? null : values.toArray());
	}

	public String getSQL() {
		return sql.toString();
	}

	public Object[] getParams() {
		return params.toArray();
	}

	@Override
	public String toString() {
		return sql.toString();
	}
}
