/*
 * A QtyProp subtype that declares only its serialVersionUID.
 */
package kd.bos.entity.property;

import kd.bos.script.annotations.KSObject;

/**
 * 基本单位数量属性
 */
@KSObject
public class BaseUnitqtyProp extends QtyProp {

	private static final long serialVersionUID = 2080241222855773941L;
}
