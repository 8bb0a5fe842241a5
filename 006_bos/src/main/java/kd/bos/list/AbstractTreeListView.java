/*
 * Base tree-pane controller for a list view: initialize stores the list view and the tree control
 * and registers itself as the tree's click listener, so clicks and double-clicks from the tree
 * arrive here. A click records the current node in treeModel, passes the event to listeners added
 * through addTreeNodeClickListener, and can expand the node; a double-click toggles a node found
 * under root. treeModel is read here but not assigned in this class, so it must be set before
 * events arrive, and root must be set before double-clicks. The refresh methods have empty bodies
 * here.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

/**
 * <p>
 * 树列表视图类<br>
 */
public class AbstractTreeListView implements ITreeListView, TreeNodeClickListener {

	/** 树模型 */
	protected ITreeModel treeModel;

	/** 列表接口 */
	protected IListView view;

	/** 树控件 */
	protected TreeView treeview;

	/** 树-root节点 */
	protected TreeNode root;

	public TreeNode getRoot() {
		return this.root;
	}

	public void setRoot(TreeNode root) {
		this.root = root;
	}

	/**
	 * 树节点点击事件监听器
	 */
	private List<TreeNodeClickListener> treeNodeClickListeners = new ArrayList<>();

	/**
	 * 添加树节点点击事件监听器
	 * 
	 * @param treeNodeClickListener
	 *            树节点点击事件监听器
	 */
	public void addTreeNodeClickListener(TreeNodeClickListener treeNodeClickListener) {
		this.treeNodeClickListeners.add(treeNodeClickListener);
	}

	/**
	 * 初始化树列表
	 * 
	 * @param view
	 * @param tv
	 */
	@Override
	public void initialize(IListView view, TreeView tv) {
		this.view = view;
		this.treeview = tv;
		// Registering this object is what routes tree events to treeNodeClick and
		// treeNodeDoubleClick below.
		tv.addTreeNodeClickListener(this);
	}

	@Override
	public void refresh() {
	}

	@Override
	public void refreshTreeView() {
	}

	@Override
	public TreeView getTreeView() {
		return treeview;
	}

	/**
	 * 清除当前列表选中行缓存数据
	 */
	protected void clearCurrentListSelectdRowCache() {
		// Writing null under this key drops the selected-row collection stored for the page.
		IPageCache pageCache = view.getService(IPageCache.class);
		pageCache.put("currentListSelectedRowCollection", null);
	}

	public ITreeModel getTreeModel() {
		return this.treeModel;
	}

	/**
	 * 刷新树节点
	 * 
	 * @param nodeId
	 *            树节点ID
	 */
	@Override
	public void refreshTreeNode(String nodeId) {
		// The one-argument form always asks for the list to be refreshed too.
		refreshTreeNode(nodeId, true);
	}

	/**
	 * 刷新树节点
	 * 
	 * @param nodeId
	 *            树节点ID
	 * @param isRefreshBillList
	 *            是否刷新列表
	 */
	public void refreshTreeNode(String nodeId, boolean isRefreshBillList) {
	}

	/**
	 * 树节点单击事件
	 * 
	 * @param evt
	 *            树节点事件
	 */
	@Override
	public void treeNodeClick(TreeNodeEvent evt) {
		// The current node is set before listeners run, so they can read the clicked node from
		// treeModel.
		this.treeModel.setCurrentNodeId(evt.getNodeId());
		for (TreeNodeClickListener treeNodeClickListener : treeNodeClickListeners) {
			treeNodeClickListener.treeNodeClick(evt);
		}

		if (this.treeModel.isNodeClickExpand()) {
			this.treeview.expand(evt.getNodeId().toString());
		}
	}

	/**
	 * 树节点双击事件
	 * 
	 * @param evt
	 *            树节点事件
	 */
	@Override
	public void treeNodeDoubleClick(TreeNodeEvent evt) {
		this.treeModel.setCurrentNodeId(evt.getNodeId());

		String nodeId = (String) evt.getNodeId();
		// When the node is not found nothing is toggled, but root is still written back to
		// treeModel below.
		TreeNode crrNode = this.root.getTreeNode(nodeId, 20);
		if (crrNode != null) {
			// The control and the node's expanded flag are flipped together, so the next
			// double-click reverses the change.
			if (crrNode.isExpend()) {
				this.treeview.collapse(nodeId);
				crrNode.setExpend(false);
			} else {
				this.treeview.expand(nodeId);
				crrNode.setExpend(true);
			}
		}
		this.treeModel.setRoot(this.root);
	}

	/**
	 * 定位到根节点
	 */
	@Override
	public void focusRootNode() {
		if (this.root == null) {
			return;
		}
		this.treeModel.setCurrentNodeId(this.root.getId());
		this.treeview.focusNode(this.root);
	}
}
