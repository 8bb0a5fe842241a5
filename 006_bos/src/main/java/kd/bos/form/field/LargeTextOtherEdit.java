package kd.bos.form.field;

/**
 * A large text field shown in an entry column through its short companion value, the field
 * "_tag".
 */
public class LargeTextOtherEdit extends TextEdit {
}
