package kd.bos.list.plugin;

import kd.bos.bill.BillShowParameter;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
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
