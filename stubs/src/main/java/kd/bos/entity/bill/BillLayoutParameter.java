// Stand-in for the platform's BillLayoutParameter: what a bill's layout scheme is chosen by (org function, org, bill type).
package kd.bos.entity.bill;

import java.util.Objects;

/**
 * Two parameters are equal, and hash alike, when org function, org id and bill type id all match,
 * so one can key a map.
 */
public class BillLayoutParameter {

	private String orgFunc;
	private long orgId;
	private long billTypeId;

	public BillLayoutParameter() {
	}

	public BillLayoutParameter(String orgFunc, long orgId, long billTypeId) {
		this.orgFunc = orgFunc;
		this.orgId = orgId;
		this.billTypeId = billTypeId;
	}

	public String getOrgFunc() {
		return orgFunc;
	}

	public void setOrgFunc(String orgFunc) {
		this.orgFunc = orgFunc;
	}

	public long getOrgId() {
		return orgId;
	}

	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}

	public long getBillTypeId() {
		return billTypeId;
	}

	public void setBillTypeId(long billTypeId) {
		this.billTypeId = billTypeId;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof BillLayoutParameter)) {
			return false;
		}
		BillLayoutParameter other = (BillLayoutParameter) obj;
		return orgId == other.orgId && billTypeId == other.billTypeId && Objects.equals(orgFunc, other.orgFunc);
	}

	@Override
	public int hashCode() {
		return Objects.hash(orgFunc, orgId, billTypeId);
	}
}
