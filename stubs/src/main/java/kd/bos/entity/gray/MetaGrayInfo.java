// Stand-in for the platform's MetaGrayInfo: a metadata (form) deployed to a gray app group, by id, number and model type, with its app.
package kd.bos.entity.gray;

public class MetaGrayInfo {

	private String number;
	private String appGroup;

	/** The number of the form in gray release. */
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/** The gray group the form's new version is released to. */
	public String getAppGroup() {
		return appGroup;
	}

	public void setAppGroup(String appGroup) {
		this.appGroup = appGroup;
	}

	private String appId;

	/** The app the form belongs to. */
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	private String id;
	private String modelType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}
}
