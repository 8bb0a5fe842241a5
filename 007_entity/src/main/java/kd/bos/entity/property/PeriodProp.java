/*
 * Adds nothing to the basedata reference; the type alone marks a period field.
 */
package kd.bos.entity.property;

import kd.bos.script.annotations.KSObject;

/**
 * 期间属性：引用会计期间
 */
@KSObject
public class PeriodProp extends BasedataProp {

	private static final long serialVersionUID = 5182513832886728665L;
}
