/*
 * Turns report column definitions into a TreeNode tree and computes the spans a multi-row table
 * header needs. The public buildTree overloads create a root flagged with setRoot(true) and fill
 * it through the private recursive buildTree, leaving out hidden plain columns when only visible
 * ones are wanted. breadthFirst then walks the tree level by level, using getDepth, getNodeLevel
 * and getNodeAllLeaf to give every non-root node its rowspan, colspan and level. getNodeLevel
 * follows parent links, so those links must be set, as buildTree does and setChildrenParent
 * restores.
 */
package kd.bos.mvc.export.entity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;

import org.apache.commons.collections4.CollectionUtils;

public class TreeNodeUtil {

    /**
     * 构造指定节点下的的树
     * @param isOnlyVisible 只构造显示的列
     */
    public static TreeNode buildTree(ReportColumnGroup columnGroup, boolean isOnlyVisible) {
        if(columnGroup == null){
            return null;
        }
        // The root is synthetic and the group becomes its only child, so the group's own header
        // cell sits above its columns.
        TreeNode<AbstractReportColumn> rootNode = new TreeNode<>();
        rootNode.setRoot(true);
        TreeNode<AbstractReportColumn> firstLeaf = new TreeNode<>();
        firstLeaf.setValue(columnGroup);
        firstLeaf.setParent(rootNode);
        rootNode.getChildren().add(firstLeaf);
        for(AbstractReportColumn abstractReportColumn : columnGroup.getChildren()) {
            if((abstractReportColumn instanceof ReportColumn) ) {
                // Only plain columns are filtered by isHide; groups below are always added, so a
                // group whose columns are all hidden becomes a leaf.
                if(!isOnlyVisible ||  !((ReportColumn) abstractReportColumn).isHide()) {
                    TreeNode<AbstractReportColumn> leaf = new TreeNode<>();
                    leaf.setValue(abstractReportColumn);
                    leaf.setParent(firstLeaf);
                    firstLeaf.getChildren().add(leaf);
                }
            } else if(abstractReportColumn  instanceof  ReportColumnGroup) {
                TreeNode<AbstractReportColumn> leaf = new TreeNode<>();
                leaf.setValue(abstractReportColumn);
                leaf.setParent(firstLeaf);
                firstLeaf.getChildren().add(leaf);
                if(CollectionUtils.isNotEmpty(((ReportColumnGroup) abstractReportColumn).getChildren())) {
                    buildTree(leaf,((ReportColumnGroup) abstractReportColumn).getChildren(),isOnlyVisible);
                }
            }
        }
        return rootNode;
    }


    /**
     * 构造指定节点下的的树
     * @param isOnlyVisible 只构造显示的列
     */
    public static TreeNode buildTree(List<AbstractReportColumn> data, boolean isOnlyVisible) {
        // A null or empty list returns null rather than an empty root.
        if(data != null && data.size() > 0){
            TreeNode<AbstractReportColumn> rootNode = new TreeNode<>();
            rootNode.setRoot(true);
            // Unlike the group overload, each listed column becomes a direct child of the root,
            // with no wrapping node.
            for(AbstractReportColumn abstractReportColumn : data) {
                if((abstractReportColumn instanceof ReportColumn) ) {
                    if(!isOnlyVisible || !((ReportColumn) abstractReportColumn).isHide()) {
                        TreeNode<AbstractReportColumn> leaf = new TreeNode<>();
                        leaf.setValue(abstractReportColumn);
                        leaf.setParent(rootNode);
                        rootNode.getChildren().add(leaf);
                    }
                } else if(abstractReportColumn  instanceof  ReportColumnGroup) {
                        TreeNode<AbstractReportColumn> leaf = new TreeNode<>();
                        leaf.setValue(abstractReportColumn);
                        leaf.setParent(rootNode);
                        rootNode.getChildren().add(leaf);
                        if(CollectionUtils.isNotEmpty(((ReportColumnGroup) abstractReportColumn).getChildren())) {
                            buildTree(leaf,((ReportColumnGroup) abstractReportColumn).getChildren(),isOnlyVisible);
                        }
                    }
                }
            return rootNode;
        }
        return null;
    }

    /**
     * Adds each column under an existing node and recurses into nested groups; a group with an
     * empty child list stays a leaf.
     */
    private static void buildTree(TreeNode rootNode,List<AbstractReportColumn> data, boolean isOnlyVisible) {
        for(AbstractReportColumn abstractReportColumn : data) {
            if((abstractReportColumn instanceof ReportColumn) ) {
                if(!isOnlyVisible || !((ReportColumn) abstractReportColumn).isHide()) {
                    TreeNode<AbstractReportColumn> leaf = new TreeNode<>();
                    leaf.setValue(abstractReportColumn);
                    leaf.setParent(rootNode);
                    rootNode.getChildren().add(leaf);
                }
            } else if(abstractReportColumn  instanceof  ReportColumnGroup) {
                TreeNode<AbstractReportColumn> leaf = new TreeNode<>();
                leaf.setValue(abstractReportColumn);
                leaf.setParent(rootNode);
                rootNode.getChildren().add(leaf);
                if(CollectionUtils.isNotEmpty(((ReportColumnGroup) abstractReportColumn).getChildren())) {
                    buildTree(leaf,((ReportColumnGroup) abstractReportColumn).getChildren(),isOnlyVisible);
                }
            }
        }
    }

    /**
     *获得当前节点的跨列数
     */
    public static int getNodeAllLeaf(TreeNode node) {
        // A childless node counts as one column, so the result is the number of leaves beneath the
        // node; a group holding columns A and B plus a subgroup with C and D gives 4.
        if(node.getChildren() != null && !node.getChildren().isEmpty()) {
            int colspan = 0;
            List<TreeNode> children = node.getChildren();
            for(TreeNode treeNode : children) {
                if(treeNode.haveChildren()) {
                    colspan += getNodeAllLeaf(treeNode);
                } else {
                    colspan += 1;
                }
            }
            return colspan;
        }
        return 1;
    }

    /**
     * 给当前节点root的所有子节点设置根节点
     */
    public static void setChildrenParent(TreeNode root) {
        if(root == null) {
            return;
        }
        if(root.getChildren() != null && !root.getChildren().isEmpty()) {
            setChildrenParent(root,root.getChildren());
        } else {
            // A root with no children gets its parent cleared.
            root.setParent(null);
        }
    }

    /**
     * 给当前节点root的所有后代节点设置根节点
     */
    public static void setChildrenParent(TreeNode parent,List<TreeNode> children) {
        if(children == null || children.isEmpty()) {
            return;
        }
        for(TreeNode treeNode : children) {
            // Each child's parent is overwritten with the node it was found under, so every link
            // the level calculation follows is correct.
            treeNode.setParent(parent);
            if(treeNode.getChildren() != null && !treeNode.getChildren().isEmpty()) {
                setChildrenParent(treeNode,treeNode.getChildren());
            }
        }
    }

    /**
     * 获取树的深度
     */
    public static int getDepth(TreeNode root) {
        if(root == null) {
            return 0;
        }
        // A leaf has depth 1 and each parent adds one to its deepest child, so root, group, column
        // gives 3.
        if(root.getChildren() != null && !root.getChildren().isEmpty()) {
            int max = 0;
            List<TreeNode> children = root.getChildren();
            for(TreeNode treeNode : children) {
                int degree = getDepth(treeNode);
                if(degree > max) {
                    max = degree;
                }
            }
            return  max + 1;
        } else {
            return 1;
        }
    }
    
    public static int getNodeLevel(TreeNode node) {
        if(node == null){
            return 0;
        }

        // The topmost node, whose parent is null, is level 1, so the synthetic root is 1 and its
        // children 2.
        if(node.getParent() == null){
            return 1;
        }else{
            return 1 + getNodeLevel(node.getParent());
        }
    }

    /**
     * 广度优先遍历
     */
    public static  List<TreeNode> breadthFirst(TreeNode root) {
        if(root == null) {
            return Collections.emptyList();
        }
        List<TreeNode> treeNodes = new ArrayList<>(10);
        // The height includes the synthetic root, which is never emitted, so header rows span
        // levels 2 through treeHeight.
        int  treeHeight = getDepth(root);
        Deque<TreeNode> nodeDeque = new ArrayDeque<>();
        TreeNode node = root;
        nodeDeque.offer(node);
        while(!nodeDeque.isEmpty()){
            node = nodeDeque.poll();
            int level = getNodeLevel(node);
            // The root is recognised by its flag, not by a null parent, and is left out of the
            // result; its leaf count is computed and discarded.
            if(!node.isRoot()) {
                int rowspan = 0;
                if(node.getChildren() != null && !node.getChildren().isEmpty()) {//当前节点有孩子
                    rowspan = 1;
                } else {//当前节点没有孩子
                    // Leaves stretch down to the last header row. Example: a root with group G
                    // (columns A, B) and column C has height 3; C at level 2 gets rowspan 3-2+1=2,
                    // A and B at level 3 get 1, and G gets rowspan 1 and colspan 2.
                    rowspan = treeHeight - level + 1;
                }
                node.setRowspan(rowspan);
                int colspan = getNodeAllLeaf(node);
                node.setColspan(colspan);
                node.setDegree(level);
                treeNodes.add(node);
            } else {
                getNodeAllLeaf(node);
            }
            List<TreeNode> children = node.getChildren();
            if(children != null && !children.isEmpty()){
                for(TreeNode child : children){
                    // Children are queued in list order, so the result lists nodes level by level,
                    // left to right.
                    nodeDeque.offer(child);
                }
            }
        }
        return treeNodes;
    }
}
