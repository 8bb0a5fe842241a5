package kd.bos.metadata.form.control;

/**
 * A field control laid out flat in an entry row (outside the grid columns); it shows its field
 * but binds no control key of its own.
 */
public class FlatFieldAp extends FieldAp {
}
