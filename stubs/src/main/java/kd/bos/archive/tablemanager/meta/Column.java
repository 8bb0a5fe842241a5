// Stand-in for the platform's table manager Column: one column of a table, by name, in the table's order.
package kd.bos.archive.tablemanager.meta;

public class Column {

	private final String columnName;

	public Column(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnName() {
		return columnName;
	}
}
