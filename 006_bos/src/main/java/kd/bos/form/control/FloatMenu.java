package kd.bos.form.control;

/**
 * A floating menu: a click on one of its items tells the control's item click listeners.
 */
public class FloatMenu extends Toolbar {
}
