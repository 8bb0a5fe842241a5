/*
 * Entry collection property that adds four designer settings to the dynamic collection: the
 * default row count for a new bill, whether at least one row is required, the foreign-key column
 * that links rows to the header, and the key field that marks a row as valid. Each setting is a
 * plain getter and setter pair. The two-argument constructor passes the entry name and the row
 * type to the collection base.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 分录属性：单据上的分录行集合，记录新建时的默认行数、是否必须有行、外键字段及关键字段
 */
@KSObject
public class EntryProp extends DynamicCollectionProperty {

	private static final long serialVersionUID = -8432209262547826463L;

	/**
	 * All four settings start at Java defaults: zero rows, not required, and null for both names.
	 */
	private int defaultRows;
	private boolean entryMustInput;
	private String fkFieldName;
	private String keyFieldId;

	public EntryProp() {
		super();
	}

	public EntryProp(String name, DynamicObjectType dynamicItemPropertyType) {
		super(name, dynamicItemPropertyType);
	}

	/**
	 * 新建单据时的默认行数
	 */
	@KSMethod
	@SimplePropertyAttribute
	public int getDefaultRows() {
		return defaultRows;
	}

	public void setDefaultRows(int defaultRows) {
		this.defaultRows = defaultRows;
	}

	/**
	 * 分录是否必须至少有一行
	 */
	@KSMethod
	@SimplePropertyAttribute
	public boolean isEntryMustInput() {
		return entryMustInput;
	}

	public void setEntryMustInput(boolean entryMustInput) {
		this.entryMustInput = entryMustInput;
	}

	/**
	 * 分录表中关联单据头的外键字段
	 */
	@SimplePropertyAttribute
	public String getFkFieldName() {
		return fkFieldName;
	}

	public void setFkFieldName(String fkFieldName) {
		this.fkFieldName = fkFieldName;
	}

	/**
	 * 关键字段：有值的行才是有效行
	 */
	@SimplePropertyAttribute
	public String getKeyFieldId() {
		return keyFieldId;
	}

	public void setKeyFieldId(String keyFieldId) {
		this.keyFieldId = keyFieldId;
	}
}
