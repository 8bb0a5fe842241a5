/*
 * Wraps the tree nodes of a tree report in a serializable holder.
 */
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

/**
 * The nodes a tree report's data plug-in gave.
 */
public class TreeModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<TreeNode> treeNodes;

	public TreeModel(List<TreeNode> treeNodes) {
		// Keeps the caller's list itself, not a copy.
		this.treeNodes = treeNodes;
	}

	public List<TreeNode> getTreeNodes() {
		return treeNodes;
	}
}
