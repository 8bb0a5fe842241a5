// Stand-in for the platform's SqlParameter: one named, typed value bound to a '?' of an SQL statement.
package kd.bos.dataentity;

import java.io.Serializable;

public class SqlParameter implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private int dbType;
	private Object value;

	public SqlParameter() {
	}

	public SqlParameter(int dbType, Object value) {
		this(null, dbType, value);
	}

	/** name is the parameter's label (":FID"), dbType a java.sql.Types code. */
	public SqlParameter(String name, int dbType, Object value) {
		this.name = name;
		this.dbType = dbType;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDbType() {
		return dbType;
	}

	public void setDbType(int dbType) {
		this.dbType = dbType;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
