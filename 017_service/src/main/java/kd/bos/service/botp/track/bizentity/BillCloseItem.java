package kd.bos.service.botp.track.bizentity;

import java.util.Objects;

import kd.bos.entity.botp.BillCloseType;

/**
 * A source bill whose close status a write-back rule sets: when its rows are closed (one row, or
 * all rows, by the entry close field), the bill close field gets the success status, else the fail
 * status.
 */
public class BillCloseItem {

	private Long billId;
	private String billCloseField;
	private String billCloseSuccesStatus;
	private String billCloseFailStatus;
	private String entryCloseField;
	private String entryCloseSuccesStatus;
	private BillCloseType billCloseType;

	public BillCloseItem(Long billId, String billCloseField, String billCloseSuccesStatus, String billCloseFailStatus,
			String entryCloseField, String entryCloseSuccesStatus, BillCloseType billCloseType) {
		this.billId = billId;
		this.billCloseField = billCloseField;
		this.billCloseSuccesStatus = billCloseSuccesStatus;
		this.billCloseFailStatus = billCloseFailStatus;
		this.entryCloseField = entryCloseField;
		this.entryCloseSuccesStatus = entryCloseSuccesStatus;
		this.billCloseType = billCloseType;
	}

	public Long getBillId() {
		return billId;
	}

	public String getBillCloseField() {
		return billCloseField;
	}

	public String getBillCloseSuccesStatus() {
		return billCloseSuccesStatus;
	}

	public String getBillCloseFailStatus() {
		return billCloseFailStatus;
	}

	public String getEntryCloseField() {
		return entryCloseField;
	}

	public String getEntryCloseSuccesStatus() {
		return entryCloseSuccesStatus;
	}

	public BillCloseType getBillCloseType() {
		return billCloseType;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof BillCloseItem)) {
			return false;
		}
		BillCloseItem other = (BillCloseItem) obj;
		return Objects.equals(billId, other.billId) && Objects.equals(billCloseField, other.billCloseField);
	}

	@Override
	public int hashCode() {
		return Objects.hash(billId, billCloseField);
	}
}
