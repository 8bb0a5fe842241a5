/*
 * Text property whose default value is null instead of the inherited one.
 */
package kd.bos.newdevportal.entity.designer.propedit;

import kd.bos.entity.property.TextProp;

/**
 * 空的文本属性
 */
public class BtneditTextProp extends TextProp{
	public BtneditTextProp() {
		this._defaultValue = null;
	}
}
