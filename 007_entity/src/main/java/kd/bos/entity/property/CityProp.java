/*
 * Basedata property that adds nothing but its own type and serial ID.
 */
package kd.bos.entity.property;

import kd.bos.script.annotations.KSObject;

/**
 * 城市属性：引用城市基础资料
 */
@KSObject
public class CityProp extends BasedataProp {

	private static final long serialVersionUID = 2319724388333390735L;
}
