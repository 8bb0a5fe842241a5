// Stand-in for the platform's ListUserOption: a user's list settings (merged bill rows, export of all rows).
package kd.bos.entity.list.option;

import java.io.Serializable;
import java.util.Map;

public class ListUserOption implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean mergeRow;
	private boolean defaultExportListAll;

	public ListUserOption() {
	}

	/**
	 * The settings as the user's list options hold them, by name (case ignored).
	 */
	public ListUserOption(Map<String, Object> options) {
		if (options == null) {
			return;
		}
		for (Map.Entry<String, Object> option : options.entrySet()) {
			boolean value = option.getValue() != null && Boolean.parseBoolean(option.getValue().toString());
			if ("mergerow".equalsIgnoreCase(option.getKey())) {
				mergeRow = value;
			} else if ("defaultexportlistall".equalsIgnoreCase(option.getKey())) {
				defaultExportListAll = value;
			}
		}
	}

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
