// Stand-in for the platform's BeforeBindDataEvent: tells a control's listeners of its binding; the source is the control.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeBindDataEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public BeforeBindDataEvent(Object source) {
		super(source);
	}
}
