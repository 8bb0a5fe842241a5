// Stand-in for the platform's BeforeBuildTreeNodeEvent: tells tree list plug-ins that the tree of a list is about to be built.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeBuildTreeNodeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public BeforeBuildTreeNodeEvent(Object source) {
		super(source);
	}
}
