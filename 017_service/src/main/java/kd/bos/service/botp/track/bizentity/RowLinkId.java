/*
 * Identifies one link between a source row and a target row by four ids: source table, source
 * entry, target table and target entry. The constructor rejects null for any id, and equals and
 * hashCode both use all four ids, so two instances with the same ids act as the same key in hash
 * maps and sets.
 */
package kd.bos.service.botp.track.bizentity;

import java.util.Objects;

/**
 * 单据关联行标识
 */
public class RowLinkId {

	//源单表ID
	private Long stableId;
	//源单单据体ID
	private Long sentryId;
	//目标单表ID
	private Long ttableId;
	//目标单单据体ID
	private Long tentryId;

	public RowLinkId(Long stableId, Long sentryId, Long ttableId, Long tentryId) {
		this.stableId = stableId;
		this.sentryId = sentryId;
		this.ttableId = ttableId;
		this.tentryId = tentryId;

		// Any null id throws NullPointerException at construction.
		Objects.requireNonNull(stableId);
		Objects.requireNonNull(sentryId);
		Objects.requireNonNull(ttableId);
		Objects.requireNonNull(tentryId);
	}
	
	public Long getSTableId() {
		return stableId;
	}
	/**
	 * Setters change the ids used by both hashCode and equals; changing an id while the object is a
	 * map key or in a set breaks lookup.
	 */
	public void setSTableId(Long stableId) {
		this.stableId = stableId;
	}
	public Long getSEntryId() {
		return sentryId;
	}
	public void setSEntryId(Long sentryId) {
		this.sentryId = sentryId;
	}
	public Long getTTableId() {
		return ttableId;
	}
	public void setTTableId(Long ttableId) {
		this.ttableId = ttableId;
	}
	public Long getTEntryId() {
		return tentryId;
	}
	public void setTEntryId(Long tentryId) {
		this.tentryId = tentryId;
	}
	
	@Override
	public int hashCode() {
		// Hashes the same four ids that equals compares, so equal instances always produce the
		// same hash.
		return Objects.hash(stableId, sentryId, ttableId, tentryId);
	}
	
	@Override
	public boolean equals(Object obj) {
		
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof RowLinkId)) {
			return false;
		}
		
		RowLinkId other = (RowLinkId)obj;
		
		// Uses Long.equals rather than ==, because == on boxed Long values compares references and
		// would only match small cached values.
		if (!stableId.equals(other.getSTableId())) {
			return false;
		}
		if (!sentryId.equals(other.getSEntryId())) {
			return false;
		}
		if (!ttableId.equals(other.getTTableId())) {
			return false;
		}
		if (!tentryId.equals(other.getTEntryId())) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		// Builds a JSON-style text that lists the four ids by field name.
		return "{\"stableId\":" + stableId.toString() + ",\"sentryId\":" + sentryId.toString() + ",\"ttableId\":" + ttableId.toString() + ",\"tentryId\":" + tentryId.toString() + ",}";
	}

}
