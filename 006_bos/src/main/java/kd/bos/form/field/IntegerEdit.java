package kd.bos.form.field;

import kd.bos.script.annotations.KSObject;

/**
 * An edit box for a whole number.
 */
@KSObject
public class IntegerEdit extends TextEdit {
}
