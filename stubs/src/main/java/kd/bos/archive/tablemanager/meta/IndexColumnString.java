// Stand-in for the platform's IndexColumnString: one column of a key or index.
package kd.bos.archive.tablemanager.meta;

public class IndexColumnString {

	private final String column;

	public IndexColumnString(String column) {
		this.column = column;
	}

	public String getColumn() {
		return column;
	}
}
