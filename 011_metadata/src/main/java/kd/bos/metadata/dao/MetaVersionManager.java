package kd.bos.metadata.dao;

/**
 * Gives the version of the runtime metadata built from a form: the BOS version, the sum of the
 * design versions of the form and its extensions, and the build time.
 */
public class MetaVersionManager {

	private String appGroup;

	public String getAppGroup() {
		return appGroup;
	}

	public void setAppGroup(String appGroup) {
		this.appGroup = appGroup;
	}

	/**
	 * The version for the form of that id; null when the id is itself an extension, whose runtime
	 * metadata is built with its master's.
	 */
	public String buildRuntimeVersion(String formId) {
		return MetadataDao.buildRuntimeVersion(formId, appGroup);
	}
}
