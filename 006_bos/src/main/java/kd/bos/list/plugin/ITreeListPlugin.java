package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeBuildTreeNodeEvent;
import kd.bos.form.events.BeforeTreeNodeClickEvent;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;

/**
 * A plug-in of a list page with a tree: told of the tree's building, nodes and toolbar. Each
 * event does nothing unless the plug-in overrides it.
 */
public interface ITreeListPlugin {

	void setTreeListView(ITreeListView treeListView);

	default void initializeTree(EventObject e) {
	}

	default void initTreeToolbar(EventObject e) {
	}

	default void expendTreeNode(TreeNodeEvent e) {
	}

	default void refreshNode(RefreshNodeEvent e) {
	}

	default void treeNodeClick(TreeNodeEvent e) {
	}

	default void buildTreeListFilter(BuildTreeListFilterEvent e) {
	}

	default void beforeBuildTreeNode(BeforeBuildTreeNodeEvent e) {
	}

	default void beforeTreeNodeClick(BeforeTreeNodeClickEvent e) {
	}

	default void treeToolbarClick(EventObject e) {
	}
}
