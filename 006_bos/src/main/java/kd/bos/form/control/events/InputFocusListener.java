package kd.bos.form.control.events;

/**
 * Told when an input control gets or loses the focus.
 */
public interface InputFocusListener {

	void inputFocus(FireFocusEvent e);
}
