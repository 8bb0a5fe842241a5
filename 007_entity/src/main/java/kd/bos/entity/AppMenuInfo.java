/*
 * Plain holder of one app menu: its id, owning app, localized name, opened form and sort order.
 * AppMetadataCache caches lists of these per app number.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 应用菜单的运行期信息：菜单ID、所属应用、名称、打开的表单及顺序
 */
public class AppMenuInfo {

	private String id;
	private String appId;
	private LocaleString name;
	private String formId;
	/**
	 * A short, so the menu order stays within -32768 to 32767.
	 */
	private short seq;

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

	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	/**
	 * 菜单打开的表单
	 */
	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public short getSeq() {
		return seq;
	}

	public void setSeq(short seq) {
		this.seq = seq;
	}
}
