// Stand-in for the platform's ListUserOption: a user's list settings (merged bill rows, export of all rows).
package kd.bos.entity.list.option;

import java.io.Serializable;

public class ListUserOption implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean mergeRow;
	private boolean defaultExportListAll;

	/**
	 * Entry rows of one bill are shown as one row.
	 */
	public boolean isMergeRow() {
		return mergeRow;
	}

	public void setMergeRow(boolean mergeRow) {
		this.mergeRow = mergeRow;
	}

	/**
	 * An export takes all rows of the list, not only the selected ones.
	 */
	public boolean isDefaultExportListAll() {
		return defaultExportListAll;
	}

	public void setDefaultExportListAll(boolean defaultExportListAll) {
		this.defaultExportListAll = defaultExportListAll;
	}
}
