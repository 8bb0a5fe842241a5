/*
 * Maps a link between a target bill and a source bill onto t_botp_billtracker, each getter's alias
 * naming its column. The no-argument constructor leaves every id 0, and the four-id one builds a
 * new link. Equality and hash skip the primary key, so a stored link and a new one with the same
 * four ids count as one.
 */
package kd.bos.service.botp.track.bizentity;

import java.util.Objects;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A link of a target bill to a source bill, kept in the bill tracker table.
 */
@DataEntityTypeAttribute(name = "BillTracker", tableName = "t_botp_billtracker")
public class BillTracker {

	/**
	 * Primary key, 0 until set, and left out of equality.
	 */
	private long id;
	private long tTableId;
	private long tBillId;
	private long sTableId;
	private long sBillId;

	public BillTracker() {
	}

	/**
	 * Leaves the primary key at 0.
	 */
	public BillTracker(long tTableId, long tBillId, long sTableId, long sBillId) {
		this.tTableId = tTableId;
		this.tBillId = tBillId;
		this.sTableId = sTableId;
		this.sBillId = sBillId;
	}

	@SimplePropertyAttribute(alias = "FId", isPrimaryKey = true)
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@SimplePropertyAttribute(alias = "FTTableId")
	public long getTTableId() {
		return tTableId;
	}

	public void setTTableId(long tTableId) {
		this.tTableId = tTableId;
	}

	@SimplePropertyAttribute(alias = "FTBillId")
	public long getTBillId() {
		return tBillId;
	}

	public void setTBillId(long tBillId) {
		this.tBillId = tBillId;
	}

	@SimplePropertyAttribute(alias = "FSTableId")
	public long getSTableId() {
		return sTableId;
	}

	public void setSTableId(long sTableId) {
		this.sTableId = sTableId;
	}

	@SimplePropertyAttribute(alias = "FSBillId")
	public long getSBillId() {
		return sBillId;
	}

	public void setSBillId(long sBillId) {
		this.sBillId = sBillId;
	}

	/**
	 * Trackers are the same link when they join the same bills.
	 */
	@Override
	public boolean equals(Object obj) {
		// Also false for null.
		if (!(obj instanceof BillTracker)) {
			return false;
		}
		BillTracker other = (BillTracker) obj;
		return tTableId == other.tTableId && tBillId == other.tBillId && sTableId == other.sTableId
				&& sBillId == other.sBillId;
	}

	@Override
	public int hashCode() {
		// Uses the same four fields as equals, so equal trackers fall in the same hash bucket and
		// sets drop repeats.
		return Objects.hash(tTableId, tBillId, sTableId, sBillId);
	}
}
