/*
 * Plain holder of one app's runtime data: its ids, number, localized name and description, cloud,
 * developer, type and two display flags. It has no logic of its own; AppMetadataCache keeps the
 * instances the metadata provider returns, keyed by app number.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 应用的运行期信息：ID、编码、名称、所属云、开发商及发布设置
 */
public class AppInfo {

	private String id;
	private String appId;
	private String number;
	private LocaleString name;
	private LocaleString description;
	private String cloudId;
	private String isv;
	private String type;
	/**
	 * Starts false, so an app counts as all-user only when the loader sets it.
	 */
	private boolean allUserApp;
	/**
	 * Starts true, so an AppInfo built without calling setRealRuntime is treated as shown at
	 * runtime.
	 */
	private boolean realRuntime = true;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	public LocaleString getDescription() {
		return description;
	}

	public void setDescription(LocaleString description) {
		this.description = description;
	}

	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	public String getIsv() {
		return isv;
	}

	public void setIsv(String isv) {
		this.isv = isv;
	}

	/**
	 * 应用类型，"2"表示扩展应用
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 是否所有用户都可使用的应用
	 */
	public boolean isAllUserApp() {
		return allUserApp;
	}

	public void setAllUserApp(boolean allUserApp) {
		this.allUserApp = allUserApp;
	}

	/**
	 * 是否在运行期显示的应用
	 */
	public boolean isRealRuntime() {
		return realRuntime;
	}

	public void setRealRuntime(boolean realRuntime) {
		this.realRuntime = realRuntime;
	}
}
