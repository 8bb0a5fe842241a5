// Stand-in for the platform's db SqlParameter: a named, typed SQL parameter value.
package kd.bos.db;

public class SqlParameter extends kd.bos.dataentity.SqlParameter {

	private static final long serialVersionUID = 1L;

	public SqlParameter(String name, int dbType, Object value) {
		super(name, dbType, value);
	}
}
