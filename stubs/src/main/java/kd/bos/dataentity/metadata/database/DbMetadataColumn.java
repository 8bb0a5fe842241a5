// Stand-in for the platform's DbMetadataColumn: one column of a database table, by name.
package kd.bos.dataentity.metadata.database;

public class DbMetadataColumn {
	private String name;

	public DbMetadataColumn() {
	}

	public DbMetadataColumn(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
