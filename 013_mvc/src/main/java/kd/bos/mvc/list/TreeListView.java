/*
 * Connects a TreeView control to a TreeListModel and to the list's plugin proxy. initialize
 * registers this view for node expansion, optional dragging and clicks on the new, edit and delete
 * buttons, then loads the root from the model or asks plugins to build it. Expansion and refreshes
 * go through the model's refreshNode and push the updated node back to the control. Selection
 * changes refilter the bill list through the model's getListFilter, and toolbar clicks are
 * forwarded to plugins unchanged.
 */
package kd.bos.mvc.list;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Button;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.TreeNodeDragEvent;
import kd.bos.form.control.events.TreeNodeDragListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.AbstractTreeListView;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.ListViewPluginProxy;

public class TreeListView extends AbstractTreeListView implements TreeNodeQueryListener, TreeNodeDragListener, ClickListener {
	private static final String ISCONTAINLOWER = "iscontainlower";
	private static final String IS_CONTAINNOW = "iscontainnow";
	private ListViewPluginProxy pluginProxy;

	/**
	 * The proxy is taken before getTreeModel runs, because getTreeModel hands it to a newly
	 * created model.
	 */
	public synchronized void initialize(IListView view, TreeView tv) {
		super.initialize(view, tv);
		this.pluginProxy = ((ListViewPluginProxy) view.getService(FormViewPluginProxy.class));
		this.pluginProxy.setTreeListView(this);
		tv.addTreeNodeQueryListener(this);
		if (tv.isDragEnable()) {
			tv.addTreeNodeDragListener(this);
		}
		addButtonClickListener(new String[] { "btnnew", "btnedit", "btndel" });
		this.treeModel = getTreeModel();

		this.root = this.treeModel.getRoot();
		if (this.root == null) {
			// With no cached root, plugins get the chance to create one in the model; if none
			// appears, initialization stops before the visibility and toolbar steps.
			this.pluginProxy.fireInitializeTree();
			this.root = this.treeModel.getRoot();
			if (this.root == null) {
				return;
			}
			tv.addNode(this.root);
			// Writes the new root to the page cache so later requests find it through getRoot.
			this.treeModel.setRoot(this.root);
		}
		if (!this.treeModel.isRootVisable()) {
			tv.setRootVisible(false);
		}
		hideControl(this.treeModel, view);
		this.pluginProxy.fireSetCustomerParam();
		this.pluginProxy.fireInitTreeToolbar();
	}

	public void refresh() {
		refreshTreeView();
	}

	/**
	 * Does nothing when no current node is set; after refreshing, the node is focused and a click
	 * is fired so the list follows it.
	 */
	public void refreshTreeView() {
		String nodeId = (String) this.treeModel.getCurrentNodeId();
		if (StringUtils.isBlank(nodeId)) {
			return;
		}
		TreeNode node = this.treeModel.refreshNode(nodeId);
		if (node != null) {
			this.treeview.updateNode(node);
			this.treeview.focusNode(node);
			this.treeview.treeNodeClick(node.getParentid(), nodeId);
		}
	}

	/**
	 * Selects the root and replaces the bill list's filter with the root's filter, which carries
	 * no group condition.
	 */
	public void focusRootNode() {
		TreeNode root = getRoot();
		this.treeModel.setCurrentNodeId(root.getId());
		this.treeview.focusNode(root);
		BillList billList = (BillList) this.view.getControl("billlistap");
		FilterParameter filterParameter = new FilterParameter();
		filterParameter.setFilter(this.treeModel.getListFilter());
		billList.setQueryFilterParameter(filterParameter);
	}

	/**
	 * If the event carries no expanded node, children are loaded through the model; the plugin
	 * expand event fires even when no node was found.
	 */
	public void queryTreeNodeChildren(TreeNodeEvent e) {
		TreeNode node = e.getExpandedNode();
		if (node == null) {
			String nodeId = (String) e.getNodeId();

			node = this.treeModel.refreshNode(nodeId);
		}
		if (node != null) {
			node.setIsOpened(true);
			this.treeview.updateNode(node);
			this.treeview.focusNode(node);
		}

		this.pluginProxy.fireExpendTreeNode(e);
	}

	public void click(EventObject e) {
		this.pluginProxy.fireTreeToolbarClick(e);
	}

	/**
	 * Updates the given node, then keeps the current node focused if it is still in the tree; only
	 * otherwise does the given node become current. A click is simulated only when
	 * isRefreshBillList is true.
	 */
	public void refreshTreeNode(String nodeId, boolean isRefreshBillList) {
		TreeNode node = this.root.getTreeNode(nodeId, 10);
		if (node != null) {
			this.treeview.updateNode(node);
		}
		String currNodeId = (String) this.treeModel.getCurrentNodeId();
		TreeNode currNode = this.treeModel.getRoot().getTreeNode(currNodeId, 10);
		TreeNodeEvent event = null;
		if (currNode != null) {
			this.treeview.focusNode(currNode);
			event = new TreeNodeEvent(this, currNode.getParentid(), currNodeId);
			if (isRefreshBillList) {
				treeNodeClick(event);
			}
		} else if (node != null) {
			this.treeview.focusNode(node);
			event = new TreeNodeEvent(this, node.getParentid(), node.getId());
			this.treeModel.setCurrentNodeId(node.getId());
			if (isRefreshBillList) {
				treeNodeClick(event);
			}
		}
	}

	/**
	 * Creates the model once per view and wires in the page cache and plugin proxy that
	 * TreeListModel needs before use.
	 */
	public ITreeModel getTreeModel() {
		if (this.treeModel == null) {
			this.treeModel = new TreeListModel(this.view.getPageId(), this.view.getListModel().getDataEntityType());
			IPageCache pageCache = this.view.getService(IPageCache.class);
			((TreeListModel) this.treeModel).setCache(pageCache);
			((TreeListModel) this.treeModel).setPluginProxy(this.pluginProxy);
		}
		return this.treeModel;
	}

	public List<Map<String, Object>> getSelectedNodes() {
		return this.treeview.getTreeState().getSelectedNodes();
	}

	private void addButtonClickListener(String... ctlKeys) {
		for (String ctlKey : ctlKeys) {
			Button btn = (Button) this.view.getControl(ctlKey);
			if (btn != null) {
				btn.addClickListener(this);
			}
		}
	}

	/**
	 * Only validates a drop: it needs a group entity with a "parent" property and two distinct
	 * ids, and shows a message when the target lies inside the source's own subtree; nothing is
	 * moved here.
	 */
	public void treeNodeDragged(TreeNodeDragEvent event) {
		GroupProp groupProp = this.treeModel.getGroupProp();
		if (groupProp == null) {
			return;
		}
		if (groupProp.getEntityType().getProperty("parent") == null) {
			this.view.showMessage(ResManager.loadKDString("该分组类别没有上级类别，不支持拖拽！", "TreeListView_1", "bos-form-mvc", new Object[0]));

			return;
		}
		Object sourceNodeId = event.getNodeId();
		Object targetNodeId = event.getToParentId();
		if ((sourceNodeId == null) || (targetNodeId == null) || (sourceNodeId.equals(targetNodeId))) {
			return;
		}
		TreeNode sourceNode = this.root.getTreeNode((String) sourceNodeId, 16);
		if (sourceNode == null) {
			return;
		}
		TreeNode targetNode = sourceNode.getTreeNode(targetNodeId.toString(), 16);
		if (targetNode != null) {
			String msg = String.format(ResManager.loadKDString("%s已是%s的上级节点，不能作为%s的下级类别！", "TreeListView_2",
					"bos-form-mvc", new Object[0]), new Object[] { sourceNode.getText(), targetNode.getText(),targetNode.getText() });
			this.view.showMessage(msg);
			return;
		}
		return;
	}

	/**
	 * For a ParentBasedataProp group only "iscontainnow" may show, per isShowTreeNow; for other
	 * groups only "iscontainlower", per isShowTreeLower; without a group both are hidden.
	 */
	private void hideControl(ITreeModel treeModel, IListView view) {
		GroupProp groupProp = treeModel.getGroupProp();
		if (groupProp != null) {
			if (((Object) groupProp instanceof ParentBasedataProp)) {
				view.setVisible(Boolean.valueOf(false), new String[] { "iscontainlower" });
				view.setVisible(Boolean.valueOf(((ParentBasedataProp) (Object) groupProp).isShowTreeNow()),
						new String[] { "iscontainnow" });
			} else {
				view.setVisible(Boolean.valueOf(false), new String[] { "iscontainnow" });
				view.setVisible(Boolean.valueOf(groupProp.isShowTreeLower()), new String[] { "iscontainlower" });
			}
		} else {
			view.setVisible(Boolean.valueOf(false), new String[] { "iscontainnow" });
			view.setVisible(Boolean.valueOf(false), new String[] { "iscontainlower" });
		}
	}
}
