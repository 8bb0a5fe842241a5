package kd.bos.metadata.deploy;

/**
 * Settings of a deployment: the app group whose tables receive the metadata (blank for the
 * default tables).
 */
public class DeployParameter {

	private String appGroup;

	public String getAppGroup() {
		return appGroup;
	}

	public void setAppGroup(String appGroup) {
		this.appGroup = appGroup;
	}
}
