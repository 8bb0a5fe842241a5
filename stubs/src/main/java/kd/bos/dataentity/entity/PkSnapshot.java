// Stand-in for the platform's PkSnapshot: the primary keys one table held for an entity when it was read.
package kd.bos.dataentity.entity;

import java.io.Serializable;

public class PkSnapshot implements Serializable {
	private static final long serialVersionUID = 1L;

	public String TableName;
	public Object[] Oids;
	public String Opids;

	public PkSnapshot() {
	}

	public PkSnapshot(String tableName, Object[] oids) {
		this.TableName = tableName;
		this.Oids = oids;
	}
}
