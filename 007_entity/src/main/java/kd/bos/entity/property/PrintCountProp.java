/*
 * Marks an integer field as a print count; all behaviour is inherited from IntegerProp.
 */
package kd.bos.entity.property;

import kd.bos.script.annotations.KSObject;

/**
 * 打印次数属性
 */
@KSObject
public class PrintCountProp extends IntegerProp {

	private static final long serialVersionUID = 5315389816265151663L;
}
