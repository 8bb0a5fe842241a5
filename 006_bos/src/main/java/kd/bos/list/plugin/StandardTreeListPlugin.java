package kd.bos.list.plugin;

import kd.bos.bill.BillShowParameter;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.operate.IOperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.ITreeListView;

/**
 * The plug-in of a standard tree list page: keeps the tree view of the page at hand for its
 * subclasses, with the model of the tree.
 */
public class StandardTreeListPlugin extends AbstractTreeListPlugin {

	protected ITreeListView treeListView;

	@Override
	public void setTreeListView(ITreeListView treeListView) {
		super.setTreeListView(treeListView);
		this.treeListView = treeListView;
	}

	public ITreeModel getTreeModel() {
		return treeListView.getTreeModel();
	}

	/**
	 * The group in focus is deleted once its delete is confirmed (callback id group_bar_del), and the tree shows its
	 * parent without it.
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent e) {
		super.confirmCallBack(e);
		if (!"group_bar_del".equals(e.getCallBackId()) || e.getResult() != MessageBoxResult.Yes) {
			return;
		}
		ITreeModel model = getTreeModel();
		TreeNode node = model.getRoot().getTreeNode((String) model.getCurrentNodeId(), 10);
		IOperationResult result = model.deleteGroup(new Object[] { node.getId() });
		if (!result.isSuccess()) {
			getView().showErrorNotification(result.getMessage());
			return;
		}
		model.setCurrentNodeId(node.getParentid());
		model.refreshNode(node.getParentid());
		treeListView.refreshTreeNode(node.getParentid());
	}

	/**
	 * The show parameter of a dialog that edits a node of the tree: the form of the node's
	 * entity, opened modally, with the node's id, and calling back under the action id when it
	 * closes.
	 */
	protected BillShowParameter createFormShowParameter(String formId, String nodeId, String actionId) {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId(formId);
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setCustomParam("nodeId", nodeId);
		parameter.setCloseCallBack(new CloseCallBack(this, actionId));
		return parameter;
	}
}
