// Stand-in for the platform's ReportSelectedRow: the row picked in a report's left list or tree, that the right list is queried for.
package kd.bos.report;

import java.io.Serializable;

public class ReportSelectedRow implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ctrlId;
	private int rowIndex;

	public String getCtrlId() {
		return ctrlId;
	}

	public void setCtrlId(String ctrlId) {
		this.ctrlId = ctrlId;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}
}
