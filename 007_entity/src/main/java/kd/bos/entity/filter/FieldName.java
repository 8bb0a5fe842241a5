/*
 * Holds how one filter field is named for a query: its caption, ORM field name, referenced entity
 * id and compare-type group id. All four are final fields set once by the constructor, and nothing
 * here changes them.
 */
package kd.bos.entity.filter;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 过滤字段用于查询的名称：标题、ORM全名、引用的基础资料及比较方式组
 */
public class FieldName {

	private final LocaleString fieldCaption;
	private final String fieldName;
	private final String refEntityId;
	private final String compareGroupID;

	/**
	 * Stores the arguments as given, with no null checks.
	 */
	public FieldName(LocaleString fieldCaption, String fieldName, String refEntityId, String compareGroupID) {
		this.fieldCaption = fieldCaption;
		this.fieldName = fieldName;
		this.refEntityId = refEntityId;
		this.compareGroupID = compareGroupID;
	}

	public LocaleString getFieldCaption() {
		return fieldCaption;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getRefEntityId() {
		return refEntityId;
	}

	public String getCompareGroupID() {
		return compareGroupID;
	}
}
