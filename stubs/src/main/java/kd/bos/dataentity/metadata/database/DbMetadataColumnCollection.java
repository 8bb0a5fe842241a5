// Stand-in for the platform's DbMetadataColumnCollection: the columns of a table, found by name regardless of case.
package kd.bos.dataentity.metadata.database;

import java.util.ArrayList;

import kd.bos.dataentity.RefObject;

public class DbMetadataColumnCollection extends ArrayList<DbMetadataColumn> {
	private static final long serialVersionUID = 1L;

	private final transient DbMetadataTable table;

	public DbMetadataColumnCollection(DbMetadataTable table) {
		this.table = table;
	}

	public DbMetadataTable getTable() {
		return table;
	}

	/** Hands back the column of that name through value; false when the table has none. */
	public boolean TryGetValue(String name, RefObject<DbMetadataColumn> value) {
		for (DbMetadataColumn column : this) {
			if (column.getName() != null && column.getName().equalsIgnoreCase(name)) {
				value.setValue(column);
				return true;
			}
		}
		return false;
	}
}
