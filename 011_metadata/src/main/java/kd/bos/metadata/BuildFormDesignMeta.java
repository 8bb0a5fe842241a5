package kd.bos.metadata;

/**
 * A form whose runtime metadata is to be rebuilt: its id, number, model type, kind (devType: "0"
 * its own, "1" inherited, "2" an extension) and the form an extension extends.
 */
public class BuildFormDesignMeta {

	private String id;
	private String number;
	private String modelType;
	private String devType;
	private String masterId;
	private String tableName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	public String getDevType() {
		return devType;
	}

	public void setDevType(String devType) {
		this.devType = devType;
	}

	public String getMasterId() {
		return masterId;
	}

	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}

	/**
	 * Table of the form's main entity, whose cached data is dropped with the form.
	 */
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
}
