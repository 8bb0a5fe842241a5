package kd.bos.list;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * One field shown in a dynamic text column.
 */
public class ListFieldMeta {

	private String key;

	@SimplePropertyAttribute
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
