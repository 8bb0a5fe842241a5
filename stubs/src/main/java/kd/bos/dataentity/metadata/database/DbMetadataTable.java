// Stand-in for the platform's DbMetadataTable: the columns and primary key of a database table as read from the database.
package kd.bos.dataentity.metadata.database;

public class DbMetadataTable {
	private String name;
	private DbMetadataColumnCollection columns = new DbMetadataColumnCollection(this);
	private DbMetadataColumn primaryKey;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DbMetadataColumnCollection getColumns() {
		return columns;
	}

	public void setColumns(DbMetadataColumnCollection columns) {
		this.columns = columns;
	}

	public DbMetadataColumn getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(DbMetadataColumn primaryKey) {
		this.primaryKey = primaryKey;
	}
}
