/*
 * Field editor for rich text, adding nothing to FieldEdit.
 */
package kd.bos.form.field;

import kd.bos.script.annotations.KSObject;

@KSObject
public class RichEdit extends FieldEdit {
}
