// Stand-in for the platform's OnCreateDynamicUIMetasArgs: raised while the client metadata of a form is built, for plug-ins that add to it.
package kd.bos.form.events;

import java.util.EventObject;

public class OnCreateDynamicUIMetasArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	public OnCreateDynamicUIMetasArgs(Object source) {
		super(source);
	}
}
