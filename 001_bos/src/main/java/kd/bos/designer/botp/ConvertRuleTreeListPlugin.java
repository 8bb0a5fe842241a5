/*
 * Shows conversion rules grouped by a business-application tree that is built once per page,
 * cached as JSON in the page cache, and rebuilt from that cache on each later use. refreshNode
 * fills tree levels from that tree. A node click records the node id, and nodeClickFilter turns it
 * into a QFilter on the rules' source or target application.
 */
package kd.bos.designer.botp;

import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.tree.BizAppTreeBuilder;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QFilter;

public class ConvertRuleTreeListPlugin extends AbstractTreeListPlugin{

    private static final String KEY_SOURCEBIZAPPID = "sourceentitynumber.bizappid";
    private static final String KEY_TARGETBIZAPPID = "targetentitynumber.bizappid";
    private static final String PNL_TREEBTNLIST = "flexpanel_treebtn";
    /**
     * Page-cache key under which the serialized BizAppTreeBuilder is stored.
     */
    private static final String CACHE_APPNODES = "appnodes";

    /**
     * Set in treeNodeClick before the base handler runs, and read by nodeClickFilter.
     */
    private String currNodeId;

    @Override
	public void initTreeToolbar(EventObject e) {
		// 隐藏树列表上方的按钮面板
		this.getView().setVisible(false, new String[] { PNL_TREEBTNLIST });
	}

    @Override
    public void refreshNode(RefreshNodeEvent e) {
        BizAppTreeBuilder bizAppTreeBuilder = getBizAppTreeBuilder(this, CACHE_APPNODES );
        List<TreeNode> nodes = bizAppTreeBuilder.getRootNode().getChildren();
        TreeNode currNode = null;
        // Each top-level node is checked by id, and otherwise searched inside with
        // getTreeNode(nodeId, 5); the first match stops the loop.
        String nodeId = (String) e.getNodeId();
        if (StringUtils.isNotBlank(nodeId)) {
            for (TreeNode node : nodes) {
                if (StringUtils.equals(node.getId(), nodeId)) {
                    currNode = node;
                    break;
                } else {
                    currNode = node.getTreeNode(nodeId, 5);
                    if (currNode != null) {
                        break;
                    }
                }
            }
        }
        // A blank or unmatched id falls back to the top-level nodes.
        if (currNode == null) {
            e.setChildNodes(nodes);
        } else {
            e.setChildNodes(currNode.getChildren());
        }
    }

    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        currNodeId = String.valueOf(e.getNodeId());
        super.treeNodeClick(e);
    }

    @Override
    protected QFilter nodeClickFilter() {
        return buildAppQFilter(currNodeId, CACHE_APPNODES);
    }

    /**
     * The first call builds the tree in runtime mode and stores its JSON; later calls deserialize
     * it, so each call returns a new object and changes to it are not cached.
     */
    private BizAppTreeBuilder getBizAppTreeBuilder(AbstractFormPlugin plugin, String cacheKey) {
        String json = plugin.getPageCache().get(cacheKey);
        BizAppTreeBuilder bizAppTreeBuilder = null;
        if (StringUtils.isBlank(json)) {
            bizAppTreeBuilder = new BizAppTreeBuilder();
            bizAppTreeBuilder.setRuntime(true);
            bizAppTreeBuilder.buildTree();
            json = SerializationUtils.toJsonString(bizAppTreeBuilder);
            plugin.getPageCache().put(cacheKey, json);
        } else {
            bizAppTreeBuilder = SerializationUtils.fromJsonString(json, BizAppTreeBuilder.class);
        }
        return bizAppTreeBuilder;
    }


    public QFilter buildAppQFilter(String nodeId, String nodesCacheKey) {
        Set<String> appIds = new HashSet<String>();
        BizAppTreeBuilder bizAppTreeBuilder = this.getBizAppTreeBuilder(this, nodesCacheKey);
        // The path runs from the root to the node, so its size tells the depth: size 1 gives no
        // filter, index 1 is the cloud level, and index 2 is the application level.
        List<TreeNode> currNodes = bizAppTreeBuilder.getRootNode().getChildPathNodes(nodeId);
        if (currNodes.isEmpty()) {
            return null;
        } else if (currNodes.size() == 1) {
            return null;
        } else if (currNodes.size() == 2) {
            TreeNode bizCloudNode = currNodes.get(1);
            // A cloud with children contributes every child application id plus that application's
            // extension ids; a childless cloud contributes its own id.
            if (bizCloudNode.getChildren() != null && !bizCloudNode.getChildren().isEmpty()) {
                for (TreeNode bizAppNode : bizCloudNode.getChildren()) {
                    appIds.add(bizAppNode.getId());
                    appIds.addAll(bizAppTreeBuilder.getAppExtIds().get(bizAppNode.getId()));
                }
            } else {
                appIds.add(bizCloudNode.getId());
            }
        } else if (currNodes.size() > 2) {
            TreeNode bizAppNode = currNodes.get(2);
            appIds.add(bizAppNode.getId());
            appIds.addAll(bizAppTreeBuilder.getAppExtIds().get(bizAppNode.getId()));
        }
        // A null result means no filter is applied.
        if (appIds.isEmpty()) {
            return null;
        } else if (appIds.size() == 0) {
            return new QFilter(KEY_SOURCEBIZAPPID, "=", appIds.iterator().next())
                    .or(KEY_TARGETBIZAPPID, "=", appIds.iterator().next());
        } else {
            // For example, app A with extension E gives sourceentitynumber.bizappid in (A, E) or
            // targetentitynumber.bizappid in (A, E).
            return new QFilter(KEY_SOURCEBIZAPPID, "in", appIds.toArray(new String[appIds.size()]))
                    .or(KEY_TARGETBIZAPPID, "in", appIds.toArray(new String[appIds.size()]));
        }
    }
}
