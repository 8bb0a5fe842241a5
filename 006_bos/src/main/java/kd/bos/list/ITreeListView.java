package kd.bos.list;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;

/**
 * The tree part of a tree list: the tree control, its model, and the refresh of its nodes.
 */
public interface ITreeListView {

	void initialize(IListView view, TreeView treeView);

	void refresh();

	void refreshTreeView();

	TreeView getTreeView();

	ITreeModel getTreeModel();

	void refreshTreeNode(String nodeId);

	/**
	 * Refreshes a node, and the list with it when asked.
	 */
	void refreshTreeNode(String nodeId, boolean isRefreshBillList);

	void focusRootNode();

	void addTreeNodeClickListener(TreeNodeClickListener listener);
}
