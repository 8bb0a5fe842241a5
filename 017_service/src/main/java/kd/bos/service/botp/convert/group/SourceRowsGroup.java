package kd.bos.service.botp.convert.group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * The source rows of a conversion grouped as the target bills will be built: the root holds one
 * group per target bill, a bill group one group per target entry row, an entry group one group per
 * sub-entry row. Every group knows the ids of all source rows below it, and their data once loaded.
 */
public class SourceRowsGroup {

	private SourceRowsGroupKey groupKey;
	private List<SourceRowsGroup> childGroupList = new ArrayList<>();
	private Map<SourceRowsGroupKey, SourceRowsGroup> childGroupMap = new HashMap<>();
	private List<SourceRowId> sourceRowIds = new ArrayList<>();
	private List<DynamicObject> sourceRows = new ArrayList<>();
	private Object targetBillId;
	private int startEntrySeq = 1;
	private boolean existNextBatch;

	/**
	 * A group for the given key; null for a root.
	 */
	public SourceRowsGroup(SourceRowsGroupKey groupKey) {
		this.groupKey = groupKey;
	}

	public SourceRowsGroupKey getGroupKey() {
		return groupKey;
	}

	public List<SourceRowsGroup> getChildGroupList() {
		return childGroupList;
	}

	public Map<SourceRowsGroupKey, SourceRowsGroup> getChildGroupMap() {
		return childGroupMap;
	}

	public List<SourceRowId> getSourceRowIds() {
		return sourceRowIds;
	}

	public List<DynamicObject> getSourceRows() {
		return sourceRows;
	}

	public Object getTargetBillId() {
		return targetBillId;
	}

	public void setTargetBillId(Object targetBillId) {
		this.targetBillId = targetBillId;
	}

	/**
	 * The seq (from 1) of the first entry group not yet split off into a batch.
	 */
	public int getStartEntrySeq() {
		return startEntrySeq;
	}

	public void setStartEntrySeq(int startEntrySeq) {
		this.startEntrySeq = startEntrySeq;
	}

	/**
	 * Whether a later batch adds more entry rows to the target bill of this split-off group.
	 */
	public boolean isExistNextBatch() {
		return existNextBatch;
	}

	/**
	 * Adds a source row, known by id, to this group and, level by level, to the child groups of its
	 * keys.
	 */
	public void addSourceRow(SourceRowId sourceRowId, List<SourceRowsGroupKey> groupKeys) {
		addSourceRow(null, sourceRowId, groupKeys, 0);
	}

	/**
	 * Adds a loaded source row and its id to this group and the child groups of its keys.
	 */
	public void addSourceRow(DynamicObject sourceRow, SourceRowId sourceRowId, List<SourceRowsGroupKey> groupKeys) {
		addSourceRow(sourceRow, sourceRowId, groupKeys, 0);
	}

	private void addSourceRow(DynamicObject sourceRow, SourceRowId sourceRowId, List<SourceRowsGroupKey> groupKeys,
			int level) {
		if (sourceRowId != null) {
			this.sourceRowIds.add(sourceRowId);
		}
		if (sourceRow != null) {
			this.sourceRows.add(sourceRow);
		}
		if (level >= groupKeys.size()) {
			return;
		}
		SourceRowsGroupKey childKey = groupKeys.get(level);
		SourceRowsGroup child = childGroupMap.get(childKey);
		if (child == null) {
			child = new SourceRowsGroup(childKey);
			childGroupMap.put(childKey, child);
			childGroupList.add(child);
		}
		child.addSourceRow(sourceRow, sourceRowId, groupKeys, level + 1);
	}

	/**
	 * The number of target entry rows: for a root the sum over its bills, for a bill its child
	 * groups.
	 */
	public int getEntryRowCount() {
		if (groupKey == null) {
			int count = 0;
			for (SourceRowsGroup child : childGroupList) {
				count += child.getEntryRowCount();
			}
			return count;
		}
		return childGroupList.size();
	}

	/**
	 * Splits off the next at most rowCount entry groups of this bill, from the start seq on, as a
	 * bill group of their own (same key and target bill, this start seq), and moves the start seq
	 * past them. Null when no entry group is left.
	 */
	public SourceRowsGroup splitSubList(int rowCount) {
		int from = startEntrySeq - 1;
		if (from >= childGroupList.size()) {
			return null;
		}
		int to = Math.min(childGroupList.size(), from + rowCount);
		SourceRowsGroup subGroup = new SourceRowsGroup(groupKey);
		subGroup.setTargetBillId(targetBillId);
		subGroup.setStartEntrySeq(startEntrySeq);
		for (SourceRowsGroup child : childGroupList.subList(from, to)) {
			subGroup.childGroupList.add(child);
			subGroup.childGroupMap.put(child.getGroupKey(), child);
			subGroup.sourceRowIds.addAll(child.getSourceRowIds());
			subGroup.sourceRows.addAll(child.getSourceRows());
		}
		startEntrySeq = to + 1;
		subGroup.existNextBatch = to < childGroupList.size();
		return subGroup;
	}

	/**
	 * Puts in every group the loaded rows of its source row ids; ids without a row are left out.
	 */
	public void fillSourceRow(Map<SourceRowId, DynamicObject> rows) {
		sourceRows.clear();
		for (SourceRowId sourceRowId : sourceRowIds) {
			DynamicObject row = rows.get(sourceRowId);
			if (row != null) {
				sourceRows.add(row);
			}
		}
		for (SourceRowsGroup child : childGroupList) {
			child.fillSourceRow(rows);
		}
	}

	/**
	 * Drops the loaded rows, keeping the ids.
	 */
	public void clearSourceRow() {
		sourceRows.clear();
		for (SourceRowsGroup child : childGroupList) {
			child.clearSourceRow();
		}
	}

	/**
	 * Drops rows, ids and child groups.
	 */
	public void clearMemory() {
		for (SourceRowsGroup child : childGroupList) {
			child.clearMemory();
		}
		childGroupList.clear();
		childGroupMap.clear();
		sourceRowIds.clear();
		sourceRows.clear();
	}
}
