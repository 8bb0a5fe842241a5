/*
 * Mutable settings for how an entity is permission-controlled: a function permission switch, an
 * anonymous-user switch, dimension names with their fields, and a list of apps. MainEntityType
 * loads one per entity on first use, and IEntityMetaDataProvider serves it by entity number.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 实体的权限控制设置：是否控制功能权限、匿名用户控制，及数据权限维度
 */
public class PermissionControlType {

	/**
	 * Function control is on by default, so a fresh instance controls functions until it is set
	 * false; anonymous user control starts off.
	 */
	private boolean controlFunction = true;
	private boolean anonymousUserControl;
	private String dimension;
	private String dataDimension;
	private String dataDimensionField;
	private String dataAssistDimension;
	private String dataAssistDimensionField;
	/**
	 * Starts as an empty list, and the getter returns the live list, so additions through it
	 * change this object.
	 */
	private List<String> publishApps = new ArrayList<>();

	public boolean isControlFunction() {
		return controlFunction;
	}

	public void setControlFunction(boolean controlFunction) {
		this.controlFunction = controlFunction;
	}

	public boolean isAnonymousUserControl() {
		return anonymousUserControl;
	}

	public void setAnonymousUserControl(boolean anonymousUserControl) {
		this.anonymousUserControl = anonymousUserControl;
	}

	public String getDimension() {
		return dimension;
	}

	public void setDimension(String dimension) {
		this.dimension = dimension;
	}

	public String getDataDimension() {
		return dataDimension;
	}

	public void setDataDimension(String dataDimension) {
		this.dataDimension = dataDimension;
	}

	public String getDataDimensionField() {
		return dataDimensionField;
	}

	public void setDataDimensionField(String dataDimensionField) {
		this.dataDimensionField = dataDimensionField;
	}

	public String getDataAssistDimension() {
		return dataAssistDimension;
	}

	public void setDataAssistDimension(String dataAssistDimension) {
		this.dataAssistDimension = dataAssistDimension;
	}

	public String getDataAssistDimensionField() {
		return dataAssistDimensionField;
	}

	public void setDataAssistDimensionField(String dataAssistDimensionField) {
		this.dataAssistDimensionField = dataAssistDimensionField;
	}

	public List<String> getPublishApps() {
		return publishApps;
	}

	public void setPublishApps(List<String> publishApps) {
		this.publishApps = publishApps;
	}
}
