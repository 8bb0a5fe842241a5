package kd.bos.list;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A bill a list was opened to show by a linked query: one primary key, or a range of long keys
 * from a start to an end.
 */
public class LinkQueryPkId implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object pkId;

	private Long startLongPkId;

	private Long endLongPkId;

	public LinkQueryPkId() {
	}

	public LinkQueryPkId(Object pkId) {
		this.pkId = pkId;
	}

	public LinkQueryPkId(Long startLongPkId, Long endLongPkId) {
		this.startLongPkId = startLongPkId;
		this.endLongPkId = endLongPkId;
	}

	@SimplePropertyAttribute
	public Object getPkId() {
		return pkId;
	}

	public void setPkId(Object pkId) {
		this.pkId = pkId;
	}

	@SimplePropertyAttribute
	public Long getStartLongPkId() {
		return startLongPkId;
	}

	public void setStartLongPkId(Long startLongPkId) {
		this.startLongPkId = startLongPkId;
	}

	@SimplePropertyAttribute
	public Long getEndLongPkId() {
		return endLongPkId;
	}

	public void setEndLongPkId(Long endLongPkId) {
		this.endLongPkId = endLongPkId;
	}

	/**
	 * Whether the entry stands for a range of keys rather than one key.
	 */
	public boolean isRange() {
		return pkId == null && startLongPkId != null && endLongPkId != null;
	}
}
