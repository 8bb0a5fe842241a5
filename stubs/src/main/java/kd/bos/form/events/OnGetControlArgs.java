// Stand-in for the platform's OnGetControlArgs: lets plug-ins hand in the control for a key when the view looks one up.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.control.Control;

public class OnGetControlArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String key;
	private transient Control control;

	public OnGetControlArgs(Object source, String key) {
		super(source);
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public Control getControl() {
		return control;
	}

	public void setControl(Control control) {
		this.control = control;
	}
}
