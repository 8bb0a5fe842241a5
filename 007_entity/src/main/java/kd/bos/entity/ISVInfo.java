package kd.bos.entity;

/**
 * The developer (ISV) of this installation: its identifier (the prefix of what it develops), name, type
 * ("1" own development) and registration id.
 */
public class ISVInfo {

	private String id;
	private String name;
	private String type;
	private String isvId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIsvId() {
		return isvId;
	}

	public void setIsvId(String isvId) {
		this.isvId = isvId;
	}
}
