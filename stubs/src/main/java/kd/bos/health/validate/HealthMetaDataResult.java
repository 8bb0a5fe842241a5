// Stand-in for the platform's HealthMetaDataResult: a health finding on one form's metadata, with its repair.
package kd.bos.health.validate;

public class HealthMetaDataResult extends HealthResult {

	private static final long serialVersionUID = 1L;

	private String number;
	private String name;
	private String metadataField;
	private String repairClass;
	private String showFormId;

	public HealthMetaDataResult() {
	}

	public HealthMetaDataResult(String type) {
		super(type);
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

	public String getMetadataField() {
		return metadataField;
	}

	public void setMetadataField(String metadataField) {
		this.metadataField = metadataField;
	}

	public String getRepairClass() {
		return repairClass;
	}

	public void setRepairClass(String repairClass) {
		this.repairClass = repairClass;
	}

	public String getShowFormId() {
		return showFormId;
	}

	public void setShowFormId(String showFormId) {
		this.showFormId = showFormId;
	}
}
