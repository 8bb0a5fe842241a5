package kd.bos.entity.operate;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A kind of operation (save, submit, new, close, ...): the class that runs it on a form, the class
 * that runs it through the web API, the form that sets it up, and whether it works on entity data.
 */
public class OperationType {

	private String id;
	private LocaleString name;
	private LocaleString desc;
	private long seq;
	private String formServiceClass;
	private String webApiClass;
	private String settingFormId;
	private boolean entityOperation;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	public LocaleString getDesc() {
		return desc;
	}

	public void setDesc(LocaleString desc) {
		this.desc = desc;
	}

	public long getSeq() {
		return seq;
	}

	public void setSeq(long seq) {
		this.seq = seq;
	}

	public String getFormServiceClass() {
		return formServiceClass;
	}

	public void setFormServiceClass(String formServiceClass) {
		this.formServiceClass = formServiceClass;
	}

	public String getWebApiClass() {
		return webApiClass;
	}

	public void setWebApiClass(String webApiClass) {
		this.webApiClass = webApiClass;
	}

	public String getSettingFormId() {
		return settingFormId;
	}

	public void setSettingFormId(String settingFormId) {
		this.settingFormId = settingFormId;
	}

	public boolean isEntityOperation() {
		return entityOperation;
	}

	public void setEntityOperation(boolean entityOperation) {
		this.entityOperation = entityOperation;
	}
}
