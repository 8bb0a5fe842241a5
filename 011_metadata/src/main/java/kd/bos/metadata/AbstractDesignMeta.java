package kd.bos.metadata;

/**
 * A stored row of design metadata: the main row (DesignMeta) or one of its language rows
 * (DesignMetaL). The id is the id of the metadata the row belongs to.
 */
public abstract class AbstractDesignMeta {

	private String id;
	private String number;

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

	/**
	 * Readies a row that comes from a deployment file before it replaces the stored row.
	 */
	public void deployMetadata() {
	}
}
