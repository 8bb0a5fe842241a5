/*
 * Treats an icon address as an ordinary text field with no behaviour of its own.
 */
package kd.bos.entity.property;

import kd.bos.script.annotations.KSObject;

/**
 * 图标属性：图标的地址
 */
@KSObject
public class IconProp extends TextProp {

	private static final long serialVersionUID = 545363681616962640L;
}
