// Stand-in for the platform's OrgRelationParam: an organisation whose default related organisation is asked for, in a view.
package kd.bos.org.model;

public class OrgRelationParam {

	private long orgId;
	private String viewNumber;

	public long getOrgId() {
		return orgId;
	}

	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}

	public String getViewNumber() {
		return viewNumber;
	}

	public void setViewNumber(String viewNumber) {
		this.viewNumber = viewNumber;
	}
}
