/*
 * Decimal editor for stepper fields, adding nothing to DecimalEdit.
 */
package kd.bos.form.field;

import kd.bos.script.annotations.KSObject;

@KSObject
public class StepperEdit extends DecimalEdit {

}
