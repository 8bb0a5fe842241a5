/*
 * Holds one header cell's text and a mutable flag that is set once the cell belongs to a merged
 * region.
 */
package kd.bos.mvc.export;

/**
 * 表头单元格：其值，以及是否已并入一个合并区域
 */
class MergeExcelCell {

	private final String value;
	private boolean merged;

	MergeExcelCell(String value) {
		this.value = value;
	}

	String getValue() {
		return value;
	}

	boolean isMerged() {
		return merged;
	}

	void setMerged(boolean merged) {
		this.merged = merged;
	}
}
