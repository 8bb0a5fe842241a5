// Stand-in for the platform's PermissionDimension: the dimensions (and their fields) an entity's data permissions are checked on, and the apps it is published to.
package kd.bos.metadata.perm;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class PermissionDimension {

	private String dimension;
	private String dataDimension;
	private String dataDimensionField;
	private String dataAssistDimension;
	private String dataAssistDimensionField;
	private String publishApps;

	@SimplePropertyAttribute
	public String getDimension() {
		return dimension;
	}

	public void setDimension(String dimension) {
		this.dimension = dimension;
	}

	@SimplePropertyAttribute
	public String getDataDimension() {
		return dataDimension;
	}

	public void setDataDimension(String dataDimension) {
		this.dataDimension = dataDimension;
	}

	@SimplePropertyAttribute
	public String getDataDimensionField() {
		return dataDimensionField;
	}

	public void setDataDimensionField(String dataDimensionField) {
		this.dataDimensionField = dataDimensionField;
	}

	@SimplePropertyAttribute
	public String getDataAssistDimension() {
		return dataAssistDimension;
	}

	public void setDataAssistDimension(String dataAssistDimension) {
		this.dataAssistDimension = dataAssistDimension;
	}

	@SimplePropertyAttribute
	public String getDataAssistDimensionField() {
		return dataAssistDimensionField;
	}

	public void setDataAssistDimensionField(String dataAssistDimensionField) {
		this.dataAssistDimensionField = dataAssistDimensionField;
	}

	/** The numbers of the apps, as a JSON list. */
	@SimplePropertyAttribute
	public String getPublishApps() {
		return publishApps;
	}

	public void setPublishApps(String publishApps) {
		this.publishApps = publishApps;
	}
}
