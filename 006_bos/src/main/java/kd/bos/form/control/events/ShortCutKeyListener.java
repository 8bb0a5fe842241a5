package kd.bos.form.control.events;

/**
 * Told of the shortcut keys pressed in a control.
 */
public interface ShortCutKeyListener {

	void keyDown(KeyPressArgs keys);
}
