package kd.bos.form.control.events;

/**
 * A key pressed in a control: its key code and the modifier keys held.
 */
public class KeyPressArgs {

	private final int keyCode;
	private final boolean ctrlKey;
	private final boolean shiftKey;
	private final boolean altKey;

	public KeyPressArgs(int keyCode, boolean ctrlKey, boolean shiftKey, boolean altKey) {
		this.keyCode = keyCode;
		this.ctrlKey = ctrlKey;
		this.shiftKey = shiftKey;
		this.altKey = altKey;
	}

	public int getKeyCode() {
		return keyCode;
	}

	public boolean isCtrlKey() {
		return ctrlKey;
	}

	public boolean isShiftKey() {
		return shiftKey;
	}

	public boolean isAltKey() {
		return altKey;
	}
}
