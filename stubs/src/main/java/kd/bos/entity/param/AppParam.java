// Stand-in for the platform's AppParam: the keys of one application parameter (app, view type, org, account book).
package kd.bos.entity.param;

public class AppParam {

	private String cloudId;
	private String appId;
	private String viewType;
	private Long orgId;
	private Long actBookId;

	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getViewType() {
		return viewType;
	}

	public void setViewType(String viewType) {
		this.viewType = viewType;
	}

	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public Long getActBookId() {
		return actBookId;
	}

	public void setActBookId(Long actBookId) {
		this.actBookId = actBookId;
	}
}
