package kd.bos.list.plugin;

import kd.bos.entity.datamodel.ITreeModel;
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
}
