package kd.bos.form.control;

/**
 * An item of a bar or a menu: a button that runs its operation when clicked.
 */
public class MenuItem extends Button {
}
