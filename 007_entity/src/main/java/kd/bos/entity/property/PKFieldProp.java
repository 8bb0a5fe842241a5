/*
 * Marks a field that can serve as a primary key or as the id column behind a basedata reference;
 * subclasses supply genPKValue.
 */
package kd.bos.entity.property;

import kd.bos.script.annotations.KSObject;

/**
 * 可作主键的字段属性，也用作基础资料字段的引用ID属性（xxx_id）
 */
@KSObject
public class PKFieldProp extends FieldProp {

	private static final long serialVersionUID = -4719186287366931224L;

	/**
	 * 是否是引用基础资料ID的属性
	 */
	private boolean refId;

	public PKFieldProp() {
		super();
	}

	/**
	 * @param isrefId 是否是引用基础资料ID的属性；引用ID属性是系统字段
	 */
	public PKFieldProp(boolean isrefId) {
		super();
		this.refId = isrefId;
		// A reference id property is also flagged as a system field, so it is left out of the
		// entity's business fields.
		this.setSysField(isrefId);
	}

	public boolean isRefId() {
		return refId;
	}

	/**
	 * 生成新的主键值，由具体类型实现；不能生成时返回null
	 */
	public Object genPKValue() {
		return null;
	}
}
