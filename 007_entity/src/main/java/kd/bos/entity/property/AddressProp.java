/*
 * Adds no behaviour to TextProp beyond its own serialVersionUID.
 */
package kd.bos.entity.property;

import kd.bos.script.annotations.KSObject;

/**
 * 地址属性：地址文本
 */
@KSObject
public class AddressProp extends TextProp {

	private static final long serialVersionUID = 8842514861359412280L;
}
