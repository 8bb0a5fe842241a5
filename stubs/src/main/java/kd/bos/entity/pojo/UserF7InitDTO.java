// Stand-in for the platform's UserF7InitDTO: the first data of the mobile user picker.
package kd.bos.entity.pojo;

public class UserF7InitDTO {
	private String initOrgId;

	public String getInitOrgId() {
		return initOrgId;
	}

	public void setInitOrgId(String initOrgId) {
		this.initOrgId = initOrgId;
	}
}
