package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ITreeListView;
import kd.bos.orm.query.QFilter;

/**
 * The base of the plug-ins of a list page with a tree: the tree view of the page is handed to the
 * plug-in before each tree event.
 */
public abstract class AbstractTreeListPlugin extends AbstractListPlugin implements ITreeListPlugin, SearchEnterListener {

	private ITreeListView treeListView;

	@Override
	public void setTreeListView(ITreeListView treeListView) {
		this.treeListView = treeListView;
	}

	public ITreeListView getTreeListView() {
		return treeListView;
	}

	public ITreeModel getTreeModel() {
		return treeListView.getTreeModel();
	}

	/**
	 * Builds the tree of the list unless a plug-in already did: its root, with the groups of the
	 * listed bill's group field below it.
	 */
	@Override
	public void initializeTree(EventObject e) {
		ITreeModel model = getTreeModel();
		if (model.getRoot() == null) {
			TreeNode root = model.createRootNode();
			model.setRoot(root);
			model.refreshNode(root.getId());
		}
	}

	/**
	 * Told of a search in the tree's search box; nothing by default.
	 */
	@Override
	public void search(SearchEnterEvent evt) {
	}

	/**
	 * Sets up the parameters the plug-in wants before the tree is built; nothing by default.
	 */
	public void setCustomerParam() {
	}

	/**
	 * The filter the list gets for the clicked tree node; none by default.
	 */
	protected QFilter nodeClickFilter() {
		return null;
	}

	/**
	 * Adds the clicked node's filter to the list's filters.
	 */
	@Override
	public void setFilter(SetFilterEvent e) {
		QFilter filter = nodeClickFilter();
		if (filter != null) {
			e.getQFilters().add(filter);
		}
	}
}
