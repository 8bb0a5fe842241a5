package kd.bos.service.botp.track.bizentity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A link of a target row to one source row, with the write-back rules applied along it.
 */
public class Row {

	private Sheet parent;
	private RowId id;
	private RowId sId;
	private DynamicObject entityRow;
	private long entryTrackerId;
	private List<WRule> wRules = new ArrayList<>();

	public Row(Sheet parent, RowId id, RowId sId, DynamicObject entityRow) {
		this.parent = parent;
		this.id = id;
		this.sId = sId;
		this.entityRow = entityRow;
	}

	public Sheet getParent() {
		return parent;
	}

	/**
	 * The target row.
	 */
	public RowId getId() {
		return id;
	}

	/**
	 * The source row.
	 */
	public RowId getSId() {
		return sId;
	}

	/**
	 * The data of the target row; null for a row read from the snapshot only.
	 */
	public DynamicObject getEntityRow() {
		return entityRow;
	}

	public long getEntryTrackerId() {
		return entryTrackerId;
	}

	public void setEntryTrackerId(long entryTrackerId) {
		this.entryTrackerId = entryTrackerId;
	}

	public List<WRule> getWRules() {
		return wRules;
	}

	/**
	 * The key of the link: source and target rows.
	 */
	public RowLinkId getLinkId() {
		return new RowLinkId(sId.getTableId(), sId.getEntryId(), id.getTableId(), id.getEntryId());
	}
}
