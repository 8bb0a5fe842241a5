// Stand-in for the platform's TimerElapsedArgs: the timer of a page elapsed; the source is the view.
package kd.bos.form.events;

import java.util.EventObject;

public class TimerElapsedArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	public TimerElapsedArgs(Object source) {
		super(source);
	}
}
