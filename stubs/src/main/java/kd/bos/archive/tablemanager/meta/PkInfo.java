// Stand-in for the platform's PkInfo: the primary key of a table, its name and columns in key order.
package kd.bos.archive.tablemanager.meta;

import java.util.ArrayList;
import java.util.List;

public class PkInfo {

	private String name;
	private final List<IndexColumnString> columnNameList = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<IndexColumnString> getColumnNameList() {
		return columnNameList;
	}
}
