// Stand-in for the platform's SqlObject: one SQL statement with its parameters.
package kd.bos.db;

public class SqlObject {

	private String sql;
	private Object[] params;

	public SqlObject() {
	}

	public SqlObject(String sql, Object[] params) {
		this.sql = sql;
		this.params = params;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public Object[] getParams() {
		return params;
	}

	public void setParams(Object[] params) {
		this.params = params;
	}
}
