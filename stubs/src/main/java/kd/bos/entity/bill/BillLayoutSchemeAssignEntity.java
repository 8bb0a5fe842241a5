// Stand-in for the platform's BillLayoutSchemeAssignEntity: the layout scheme assigned to a bill's org and bill type.
package kd.bos.entity.bill;

public class BillLayoutSchemeAssignEntity {

	private Long id;
	private long orgId;
	private long billTypeId;

	public BillLayoutSchemeAssignEntity(Long id, long orgId, long billTypeId) {
		this.id = id;
		this.orgId = orgId;
		this.billTypeId = billTypeId;
	}

	/**
	 * The id of the layout scheme.
	 */
	public Long getId() {
		return id;
	}

	public long getOrgId() {
		return orgId;
	}

	public long getBillTypeId() {
		return billTypeId;
	}
}
