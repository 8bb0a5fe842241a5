package kd.bos.service.botp.track.bizentity;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A source row a write-back rule writes to, with the value written (and the value of the control
 * field, if any) and, once loaded, the source row itself.
 */
public class WSRow {

	private WRule parent;
	private RowId sId;
	private BigDecimal val;
	private Object cVal;
	private DynamicObject srcActiveRow;
	private long wbEntryId;

	public WSRow(WRule parent, RowId sId, BigDecimal val) {
		this.parent = parent;
		this.sId = sId;
		this.val = val;
	}

	public WRule getParent() {
		return parent;
	}

	public RowId getSId() {
		return sId;
	}

	public BigDecimal getVal() {
		return val;
	}

	public void setVal(BigDecimal val) {
		this.val = val;
	}

	public Object getCVal() {
		return cVal;
	}

	public void setCVal(Object cVal) {
		this.cVal = cVal;
	}

	public DynamicObject getSrcActiveRow() {
		return srcActiveRow;
	}

	public void setSrcActiveRow(DynamicObject srcActiveRow) {
		this.srcActiveRow = srcActiveRow;
	}

	/**
	 * The id of the write-back snapshot row that records this value.
	 */
	public long getWBEntryId() {
		return wbEntryId;
	}

	public void setWBEntryId(long wbEntryId) {
		this.wbEntryId = wbEntryId;
	}
}
