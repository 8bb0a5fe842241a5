// Stand-in for the platform's portal DynamicFormInfo: one row of a portal page list (form, app, cloud, function group, modifier), kept as JSON in the page cache.
package kd.bos.newdevportal.bean;

import java.util.Date;

public class DynamicFormInfo {

	private String formId;
	private String number;
	private String name;
	private String modelType;
	private String bizApp;
	private String bizCloud;
	private String bizUnitId;
	private String function;
	private String sourcePage;
	private String modifier;
	private Date modifyDate;
	private String collect;
	private String client;

	public DynamicFormInfo() {
	}

	public DynamicFormInfo(String number, String name, String modelType, String bizApp, String modifier, Date modifyDate) {
		this.number = number;
		this.name = name;
		this.modelType = modelType;
		this.bizApp = bizApp;
		this.modifier = modifier;
		this.modifyDate = modifyDate;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	public String getBizApp() {
		return bizApp;
	}

	public void setBizApp(String bizApp) {
		this.bizApp = bizApp;
	}

	public String getBizCloud() {
		return bizCloud;
	}

	public void setBizCloud(String bizCloud) {
		this.bizCloud = bizCloud;
	}

	public String getBizUnitId() {
		return bizUnitId;
	}

	public void setBizUnitId(String bizUnitId) {
		this.bizUnitId = bizUnitId;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public String getSourcePage() {
		return sourcePage;
	}

	public void setSourcePage(String sourcePage) {
		this.sourcePage = sourcePage;
	}

	public String getModifier() {
		return modifier;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	public String getCollect() {
		return collect;
	}

	public void setCollect(String collect) {
		this.collect = collect;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}
}
