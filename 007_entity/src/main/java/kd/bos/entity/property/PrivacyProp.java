/*
 * A text property whose only addition is the key of its paired field, held in a plain field behind
 * a getter marked @SimplePropertyAttribute.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.script.annotations.KSObject;

/**
 * 隐私属性：与隐私字段配对，存放其加密保存的值
 */
@KSObject
public class PrivacyProp extends TextProp {

	private static final long serialVersionUID = 7720145931562883021L;

	/**
	 * Null until set; nothing here checks that the key names an existing field.
	 */
	private String originalPropKey;

	/**
	 * 配对的隐私字段
	 */
	@SimplePropertyAttribute
	public String getOriginalPropKey() {
		return originalPropKey;
	}

	public void setOriginalPropKey(String originalPropKey) {
		this.originalPropKey = originalPropKey;
	}
}
