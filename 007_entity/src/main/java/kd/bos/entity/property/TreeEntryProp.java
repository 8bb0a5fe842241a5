/*
 * Locates a row's subtree in a flat list of tree entry rows, where each subtree is a run of rows
 * right after its root. countDescendants walks forward from the row for as long as each next row's
 * pid is the pk of a row already in the run. The public helpers turn that count into an insert
 * position, the range of row indexes, a row count or a delete check.
 */
package kd.bos.entity.property;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.script.annotations.KSObject;

/**
 * 树形分录属性：行按树的先序排列，每行的pid为父行的主键，下级行紧随其上级行
 */
@KSObject
public class TreeEntryProp extends EntryProp {

	private static final long serialVersionUID = 3016794571062848213L;

	private static final String PID = "pid";

	/**
	 * 在row行下插入子行的位置：row行及其全部下级行之后
	 */
	public static int getTreeEntryInsertPosition(DynamicObject[] entryRows, int row) {
		return getTreeEntryInsertPosition(Arrays.asList(entryRows), row);
	}

	public static int getTreeEntryInsertPosition(List<DynamicObject> entryRows, int row) {
		// With rows A, A1, A11, B and row 0, there are two descendants, so a new child goes at
		// index 3.
		return row + 1 + countDescendants(entryRows, row);
	}

	/**
	 * row行的全部下级行（includeSelf时含row行）的行号
	 */
	public static int[] getEntryNextRows(List<DynamicObject> entryRows, int row, boolean includeSelf) {
		int count = countDescendants(entryRows, row);
		int start = includeSelf ? row : row + 1;
		// The range ends at row + count; with includeSelf false and no descendants, the array is
		// empty.
		int[] rows = new int[row + 1 + count - start];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = start + i;
		}
		return rows;
	}

	/**
	 * row行及其全部下级行的行数
	 */
	public static int getEntryNextRowCount(List<DynamicObject> entryRows, int row) {
		return 1 + countDescendants(entryRows, row);
	}

	/**
	 * 要删除的行中，每一行的下级行也都要删除时才可删除
	 */
	public static boolean canDeleteTreeEntryRows(List<DynamicObject> entryRows, int[] rows) {
		Set<Integer> deleting = new HashSet<>();
		for (int row : rows) {
			deleting.add(row);
		}
		for (int row : rows) {
			// A row with no descendants, or one outside the list, yields no children and so never
			// blocks the delete.
			for (int child : getEntryNextRows(entryRows, row, false)) {
				if (!deleting.contains(child)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 紧随row行、以row行为祖先的行数
	 */
	private static int countDescendants(List<DynamicObject> entryRows, int row) {
		// Out-of-range rows count 0, so the insert position is row + 1 and the row count is 1.
		if (row < 0 || row >= entryRows.size()) {
			return 0;
		}
		Set<Object> ancestors = new HashSet<>();
		ancestors.add(entryRows.get(row).getPkValue());
		int count = 0;
		for (int i = row + 1; i < entryRows.size(); i++) {
			DynamicObject current = entryRows.get(i);
			Object pid = current.containsProperty(PID) ? current.get(PID) : null;
			// The walk stops at the first row whose pid is absent, null, 0L or not the pk of a row
			// in the run; rows after that point are never looked at.
			if (pid == null || !ancestors.contains(pid) || Objects.equals(pid, 0L)) {
				break;
			}
			// Adding each visited row lets grandchildren match, since their pid is a child's pk.
			ancestors.add(current.getPkValue());
			count++;
		}
		return count;
	}
}
