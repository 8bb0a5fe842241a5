// Stand-in for the platform's Qing Field: one column offered to the analysis (Qing) tool.
package kd.bos.entity.qing;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class Field {

	private String key;
	private String ormKey;
	private LocaleString name;
	private String entity;
	private int fieldType;
	private boolean hide;
	private Map<String, LocaleString> enumItems;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/** The property path the column is queried by. */
	public String getOrmKey() {
		return ormKey;
	}

	public void setOrmKey(String ormKey) {
		this.ormKey = ormKey;
	}

	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	/** A QingFieldType number. */
	public int getFieldType() {
		return fieldType;
	}

	public void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}

	public boolean isHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	/** Value to display name of the items of a combo column, else null. */
	public Map<String, LocaleString> getEnumItems() {
		return enumItems;
	}

	public void setEnumItems(Map<String, LocaleString> enumItems) {
		this.enumItems = enumItems;
	}
}
