// Stand-in for the platform's BeforeTreeNodeClickEvent: lets tree list plug-ins stop the click on a node of a list's tree.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeTreeNodeClickEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private Object nodeId;

	private boolean cancel;

	public BeforeTreeNodeClickEvent(Object source, Object nodeId) {
		super(source);
		this.nodeId = nodeId;
	}

	public Object getNodeId() {
		return nodeId;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
