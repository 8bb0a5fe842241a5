// Stand-in for the platform's EntryInfo: the paging of an entry's rows held by a form (first row index, page size, row count).
package kd.bos.dataentity.entity;

import java.io.Serializable;

public class EntryInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int startRowIndex;
	private int pageSize;
	private int rowCount;

	public int getStartRowIndex() {
		return startRowIndex;
	}

	public void setStartRowIndex(int startRowIndex) {
		this.startRowIndex = startRowIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/** Whether the row of that index is among the rows held, from the start row on for a page. */
	public boolean inCurrentPage(int rowIndex) {
		return rowIndex >= startRowIndex && rowIndex < startRowIndex + pageSize;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}
}
