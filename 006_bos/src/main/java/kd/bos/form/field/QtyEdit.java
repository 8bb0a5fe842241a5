/*
 * Decimal editor for quantity fields, adding nothing to DecimalEdit.
 */
package kd.bos.form.field;

import kd.bos.script.annotations.KSObject;

@KSObject
public class QtyEdit extends DecimalEdit {

}
