// Stand-in for the platform's ReportTree: the tree of a report page, built by its data plug-in from the query parameter.
package kd.bos.report;

import java.io.Serializable;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;

public class ReportTree extends TreeView {

	private static final String ROOT = ".root";

	private boolean leafNodeQuery;
	private String baseEntityId;

	/** Whether only leaf nodes query the report list. */
	public boolean isLeafNodeQuery() {
		return leafNodeQuery;
	}

	public void setLeafNodeQuery(boolean leafNodeQuery) {
		this.leafNodeQuery = leafNodeQuery;
	}

	/** The entity whose data the node ids are the primary keys of, if any. */
	public String getBaseEntityId() {
		return baseEntityId;
	}

	public void setBaseEntityId(String baseEntityId) {
		this.baseEntityId = baseEntityId;
	}

	/** Adds the node on the client and keeps it, with its children, to find nodes by id later. */
	@Override
	public void addNode(TreeNode node) {
		super.addNode(node);
		getView().getPageCache().put(getKey() + ROOT, SerializationUtils.toJsonString(node));
	}

	/** The node of the tree with the id, or null. */
	public TreeNode getTreeNode(String id) {
		TreeNode root = SerializationUtils.fromJsonString(getView().getPageCache().get(getKey() + ROOT), TreeNode.class);
		return root == null ? null : root.getTreeNode(id, Integer.MAX_VALUE);
	}

	/** Keeps the parameter the tree is shown for. */
	public void submitTask(ReportQueryParam queryParam) {
		if (queryParam instanceof Serializable) {
			getView().getPageCache().put(getKey() + ".queryparam", SerializationUtils.serializeToBase64(queryParam));
		}
	}

	/** Draws the tree on the client. */
	public void showData() {
		clientViewProxy.invokeControlMethod(getKey(), "showData");
	}

	public void close() {
		getView().getPageCache().remove(getKey() + ".queryparam");
	}
}
