/*
 * An integer property for a stepper; all behaviour is inherited from IntegerProp.
 */
package kd.bos.entity.property;

import kd.bos.script.annotations.KSObject;

/**
 * 步进器属性
 */
@KSObject
public class StepperProp extends IntegerProp {

	private static final long serialVersionUID = 8838681121152269347L;
}
