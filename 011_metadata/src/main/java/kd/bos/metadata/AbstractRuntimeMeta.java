package kd.bos.metadata;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * One stored row of runtime metadata: for the entity or form id and number, the data (mostly JSON) of one kind
 * (type, a RuntimeMetaType value) under one key (the entity or form, or one of its items). Its table is named by
 * the subclass.
 */
public abstract class AbstractRuntimeMeta {

	private String id;
	private String number;
	private String key;
	private int type;
	private String data;

	@SimplePropertyAttribute(name = "id", alias = "FID", isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(name = "number", alias = "FNUMBER")
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@SimplePropertyAttribute(name = "key", alias = "FKEY")
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@SimplePropertyAttribute(name = "type", alias = "FTYPE")
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@SimplePropertyAttribute(name = "data", alias = "FDATA")
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
