// Stand-in for the platform's GrayAppInfo: an app deployed to a gray app group, at a version and iteration.
package kd.bos.entity.gray;

public class GrayAppInfo {

	private long id;
	private String appId;
	private String appGroup;
	private String version;
	private String iteration;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppGroup() {
		return appGroup;
	}

	public void setAppGroup(String appGroup) {
		this.appGroup = appGroup;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getIteration() {
		return iteration;
	}

	public void setIteration(String iteration) {
		this.iteration = iteration;
	}
}
