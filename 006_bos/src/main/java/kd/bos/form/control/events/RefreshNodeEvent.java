package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

/**
 * Raised when tree nodes are refreshed: plug-ins may hand back the child nodes themselves; when
 * none do, the tree model loads them.
 */
public class RefreshNodeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private Object nodeId;
	private List<Object> nodeIds;
	private transient List<TreeNode> childNodes;

	public RefreshNodeEvent(Object source, Object nodeId) {
		super(source);
		this.nodeId = nodeId;
	}

	public RefreshNodeEvent(Object source, List<Object> nodeIds) {
		super(source);
		this.nodeIds = nodeIds;
	}

	public Object getNodeId() {
		return nodeId;
	}

	public List<Object> getNodeIds() {
		return nodeIds;
	}

	public List<TreeNode> getChildNodes() {
		return childNodes;
	}

	public void setChildNodes(List<TreeNode> childNodes) {
		this.childNodes = childNodes;
	}
}
