// Stand-in for the platform's GrayInfo: a gray release of a version to an app group, with its release status ("0" deployed, "2" metadata released, "3" caches cleared, "4" tables dropped, "1" ended, "9" stopping).
package kd.bos.entity.gray;

import java.util.Date;

public class GrayInfo {

	private String appGroup;
	private String ver;
	private Date createTime;
	private String releaseStatus;

	public String getAppGroup() {
		return appGroup;
	}

	public void setAppGroup(String appGroup) {
		this.appGroup = appGroup;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getReleaseStatus() {
		return releaseStatus;
	}

	public void setReleaseStatus(String releaseStatus) {
		this.releaseStatus = releaseStatus;
	}
}
