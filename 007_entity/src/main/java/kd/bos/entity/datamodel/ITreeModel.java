package kd.bos.entity.datamodel;

import java.util.List;

import kd.bos.entity.operate.IOperationResult;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;

/**
 * The model of the tree of a tree list: its nodes from the root, the node in focus, the group
 * property the tree is built on and the filter the focused node puts on the list.
 */
public interface ITreeModel {

	TreeNode getRoot();

	void setRoot(TreeNode root);

	Object getCurrentNodeId();

	void setCurrentNodeId(Object currentNodeId);

	/** A new root node of the tree, which becomes the current node. */
	TreeNode createRootNode();

	TreeNode refreshNode(Object nodeId);

	QFilter getListFilter();

	GroupProp getGroupProp();

	/**
	 * The conditions that limit which nodes the tree shows; the list can be added to.
	 */
	List<QFilter> getTreeFilter();

	boolean isRootVisable();

	boolean isNodeClickExpand();

	/** Deletes the groups of the nodes through the group entity's delete operation. */
	IOperationResult deleteGroup(Object[] nodeIds);
}
