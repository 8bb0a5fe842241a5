/*
 * Decimal editor for price fields, adding nothing to DecimalEdit.
 */
package kd.bos.form.field;

import kd.bos.script.annotations.KSObject;

@KSObject
public class PriceEdit extends DecimalEdit {
}
