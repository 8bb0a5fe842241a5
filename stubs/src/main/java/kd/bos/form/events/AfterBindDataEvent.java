// Stand-in for the platform's AfterBindDataEvent: tells a control's listeners of its binding; the source is the control.
package kd.bos.form.events;

import java.util.EventObject;

public class AfterBindDataEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public AfterBindDataEvent(Object source) {
		super(source);
	}
}
