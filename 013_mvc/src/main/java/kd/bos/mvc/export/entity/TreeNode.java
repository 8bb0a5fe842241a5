/*
 * Node of a generic tree with a parent link, a child list that starts empty, a root flag, and
 * three layout numbers set from outside.
 */
package kd.bos.mvc.export.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 报表表头树的节点：节点的值（列或列组）、上下级关系，以及导出时表头单元格的跨行数、跨列数和层级
 */
public class TreeNode<T> {

	private T value;
	private TreeNode<T> parent;
	/**
	 * Children are typed as raw TreeNode, so their value type is not checked; haveChildren tests
	 * only whether this list is empty.
	 */
	private List<TreeNode> children = new ArrayList<>();
	private boolean root;
	private int rowspan;
	private int colspan;
	private int degree;

	public void setValue(T value) {
		this.value = value;
	}

	public TreeNode<T> getParent() {
		return parent;
	}

	public void setParent(TreeNode<T> parent) {
		this.parent = parent;
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	public boolean haveChildren() {
		return !children.isEmpty();
	}

	public boolean isRoot() {
		return root;
	}

	public void setRoot(boolean root) {
		this.root = root;
	}

	public void setRowspan(int rowspan) {
		this.rowspan = rowspan;
	}

	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

	public void setDegree(int degree) {
		this.degree = degree;
	}
}
