/*
 * Acts as the server-side half of a tree control: each operation is sent to the client through
 * IClientViewProxy, addressed by this control's key. For node deletes, unchecks and focus changes
 * it also edits the TreeState that the proxy returns, so later reads see the change without a
 * round trip. Client callbacks such as treeNodeClick build one event and hand it to each
 * registered listener in the order they were added. TreeState wraps a map holding a "selNodes"
 * list of node maps and a "focus" node map, and its getters return copies. When no checked list is
 * stored, the selection falls back to the focused node.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeDragEvent;
import kd.bos.form.control.events.TreeNodeDragListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

import org.apache.log4j.Logger;

/**
 * 树视图
 **/
@KSObject
public class TreeView extends Control {

    /**
     * Key in the TreeState map whose value is the focused node, stored as a Map with an "id"
     * entry.
     */
    private static final String FOCUS = "focus";
    /**
     * Key in the TreeState map whose value is the list of checked node maps, each matched by its
     * "id" entry.
     */
    private static final String SEL_NODES = "selNodes";
    private static Logger log = Logger.getLogger(TreeView.class);
    /**
     * These lists stay null until the first listener of that kind is added, so every dispatch
     * method checks for null before looping.
     */
    protected List<TreeNodeClickListener> treeNodeClickListeners;
    protected List<TreeNodeQueryListener> treeNodeQueryListeners;
    protected List<TreeNodeCheckListener> treeNodeCheckListeners;
    protected List<TreeNodeDragListener> treeNodeDragListeners;
    /**
     * Plain flag exposed as the DragEnable property; setDraggable sends its own client property
     * and does not read this field.
     */
    private boolean dragEnable;

    @KSMethod
    public void expand(String nodeid) {
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        // Only the node id goes to the client; no server-side state is checked or changed for
        // expand, showNode or collapse.
        proxy.invokeControlMethod(getKey(), "expand", nodeid);
    }

    @KSMethod
    public void showNode(String nodeid) {
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod(getKey(), "showNode", nodeid);
    }

    @KSMethod
    public void collapse(String nodeid) {
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod(getKey(), "collapse", nodeid);
    }

    @KSMethod
    public void deleteNode(String nodeid) {
        // A null id still yields a one-element list, which is not empty, so it passes the guard in
        // deleteNodes.
        deleteNodes(Arrays.asList(nodeid));
    }

    @KSMethod
    public void deleteNodes(List<String> nodes) {

        if (nodes == null || nodes.isEmpty()) {
            return;
        }

        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        // The client is told first and the cached state is edited after, so both drop the same
        // ids.
        proxy.invokeControlMethod(getKey(), "delNodes", nodes);
        // Removes checked entries with these ids and clears the focus if the focused node is among
        // them.
        getTreeState().delete(nodes);
    }

    @KSMethod
    public void deleteAllNodes() {
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod(getKey(), "delAllNodes");
        // Empties the whole state map, so both the checked list and the focus are dropped.
        getTreeState().clear();
    }

    @KSMethod
    public void updateNode(TreeNode node) {
        if (node == null) {
            return;
        }
        // updateNodes receives a one-element list here, so its empty check cannot trigger.
        updateNodes(Arrays.asList(node));
    }

    @KSMethod
    public void updateNodes(List<TreeNode> nodes) {

        if (nodes == null || nodes.isEmpty()) {
            return;
        }

        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod(getKey(), "updateNodes", nodes);
    }

    @KSMethod
    public void addNode(TreeNode node) {
        // Unlike updateNode there is no null check, so a null node reaches the client as a
        // one-element list.
        addNodes(Arrays.asList(node));
    }

    @KSMethod
    public void addNodes(List<TreeNode> nodes) {
        if (nodes == null || nodes.isEmpty()) {
            return;
        }
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod(getKey(), "addNodes", nodes);
    }

    /**
     * 选中指定节点
     *
     * @param node
     */
    @KSMethod
    public void checkNode(TreeNode node) {
        if (node == null) {
            return;
        }
        checkNodes(Arrays.asList(node));
    }

    /**
     * 选中指定节点
     *
     * @param nodes
     */
    @KSMethod
    public void checkNodes(List<TreeNode> nodes) {
        if (nodes == null || nodes.isEmpty()) {
            return;
        }

        // Edits the caller's list in place, so a list that holds nulls must support removal;
        // checkNode passes a one-element list with no null, so nothing is removed from it.
        nodes.removeIf(node -> node == null);

        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.checkNodes(getKey(), nodes);
    }

    /**
     * 选中指定节点，但不触发子节点的选中事件
     *
     * @param node
     */
    @KSMethod
    public void checkNodeWithoutChild(TreeNode node) {
        if (node == null) {
            return;
        }
        checkNodesWithoutChild(Arrays.asList(node));
    }

    /**
     * 选中指定节点，但不触发子节点的选中事件
     *
     * @param nodes
     */
    @KSMethod
    public void checkNodesWithoutChild(List<TreeNode> nodes) {
        if (nodes == null || nodes.isEmpty()) {
            return;
        }
        nodes.removeIf(node -> node == null);

        // Sized to the list after nulls were removed; node ids are collected in input order.
        List<String> idList = new ArrayList<>(nodes.size());
        nodes.forEach(node -> idList.add(node.getId()));

        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        // The client gets two calls: ids to the control method, then the node objects through the
        // proxy.
        proxy.invokeControlMethod(this.key, "checkNodeWithoutChild", idList);
        proxy.checkNodesWithoutChild(this.key, nodes);
    }

    /**
     * 取消选中指定节点，但不会触发子节点取消选中事件
     *
     * @param nodeid
     */
    @KSMethod
    public void unCheckNodeWithoutChild(String nodeid) {
        // Wraps the id in a one-element list; the guard below is then passed even for a null id.
        unCheckNodesWithoutChild(Arrays.asList(nodeid));
    }

    /**
     * 取消选中指定节点，但不会触发子节点取消选中事件
     *
     * @param nodes
     */
    @KSMethod
    public void unCheckNodesWithoutChild(List<String> nodes) {
        if (nodes == null || nodes.isEmpty()) {
            return;
        }

        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod(getKey(), "unCheckNodeWithoutChild", nodes);
        // Only the checked list changes; the focused node stays even if its id is in the list.
        getTreeState().uncheck(nodes);
    }

    /**
     * 取消勾选指定节点
     *
     * @param nodeid
     */
    @KSMethod
    public void uncheckNode(String nodeid) {
        uncheckNodes(Arrays.asList(nodeid));
    }

    /**
     * 取消勾选指定节点
     *
     * @param nodes
     */
    @KSMethod
    public void uncheckNodes(List<String> nodes) {
        if (nodes == null || nodes.isEmpty()) {
            return;
        }

        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod(getKey(), "uncheckNodes", nodes);
        // Same state edit as unCheckNodesWithoutChild: the focus is kept and only matching checked
        // entries are removed.
        getTreeState().uncheck(nodes);
    }

    /**
     * 将焦点设置到指定节点
     *
     * @param node
     */
    @KSMethod
    public void focusNode(TreeNode node) {
        if (node == null) {
            return;
        }
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod(getKey(), "focusNode", node.getId());
        // The JSON round trip turns the TreeNode into a plain Map, the same shape as other state
        // entries, so getFocusNode and getFocusNodeId can read its "id".
        getTreeState().focus(SerializationUtils.fromJsonString(SerializationUtils.toJsonString(node), Map.class));
    }

    @KSMethod
    public void setRootVisible(boolean visible) {
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        // Sent as a control method call, while draggable and droppable below are set as field
        // properties.
        proxy.invokeControlMethod(getKey(), "rootVisible", visible);
    }

    @KSMethod
    public void setDraggable(boolean draggable) {
        // Goes through the inherited clientViewProxy field rather than looking the service up from
        // the view.
        clientViewProxy.setFieldProperty(getKey(), "draggable", draggable);
    }

    @KSMethod
    public void setDroppable(boolean droppable) {
        clientViewProxy.setFieldProperty(getKey(), "droppable", droppable);
    }

    @KSMethod
    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        if (treeNodeClickListeners == null) {
            treeNodeClickListeners = new ArrayList<>();
        }
        // Duplicates are not filtered, so a listener added twice is called twice per event.
        treeNodeClickListeners.add(listener);
    }

    @KSMethod
    public void addTreeNodeQueryListener(TreeNodeQueryListener listener) {
        if (treeNodeQueryListeners == null) {
            treeNodeQueryListeners = new ArrayList<>();
        }
        treeNodeQueryListeners.add(listener);
    }

    @KSMethod
    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) {
        if (treeNodeCheckListeners == null) {
            treeNodeCheckListeners = new ArrayList<>();
        }
        treeNodeCheckListeners.add(listener);
    }

    @KSMethod
    public void addTreeNodeDragListener(TreeNodeDragListener listener) {
        if (treeNodeDragListeners == null) {
            treeNodeDragListeners = new ArrayList<>();
        }
        treeNodeDragListeners.add(listener);
    }

    @KSMethod
    public void treeNodeDrag(String nodeId, Object fromParentId, Object toParentId) {
        log.info("触发 - > 树节点拖拽事件");
        // The event is built even with no listeners; each listener receives the same event object.
        TreeNodeDragEvent evt = new TreeNodeDragEvent(this, nodeId, fromParentId, toParentId);
        if (treeNodeDragListeners != null) {
            for (TreeNodeDragListener l : treeNodeDragListeners) {
                l.treeNodeDragged(evt);
            }
        }
    }

    @KSMethod
    public void treeNodeCheck(String parentNodeId, String nodeId, Boolean checked) {
        log.info("触发 - > 树节点点击事件");
        TreeNodeCheckEvent evt = new TreeNodeCheckEvent(this, parentNodeId, nodeId, checked);
        if (treeNodeCheckListeners != null) {
            for (TreeNodeCheckListener l : treeNodeCheckListeners) {
                l.treeNodeCheck(evt);
            }
        }
    }

    @KSMethod
    public void treeNodeClick(String parentNodeId, String nodeId) {
        log.info("触发 - > 树节点点击事件");
        TreeNodeEvent evt = new TreeNodeEvent(this, parentNodeId, nodeId);
        if (treeNodeClickListeners != null) {
            for (TreeNodeClickListener l : treeNodeClickListeners) {
                l.treeNodeClick(evt);
            }
        }
    }

    @KSMethod
    public void treeNodeDoubleClick(String parentNodeId, String nodeId) {
        log.info("触发 - > 树节点双击事件");
        TreeNodeEvent evt = new TreeNodeEvent(this, parentNodeId, nodeId);
        // Double clicks reuse the click listener list and call its treeNodeDoubleClick method.
        if (treeNodeClickListeners != null) {
            for (TreeNodeClickListener l : treeNodeClickListeners) {
                l.treeNodeDoubleClick(evt);
            }
        }
    }

    /**
     * Not script-exposed; each query listener is asked in turn to supply the children of nodeId.
     */
    public void queryTreeNodeChildren(String parentId, String nodeId) {
        TreeNodeEvent evt = new TreeNodeEvent(this, parentId, nodeId);
        if (treeNodeQueryListeners != null) {
            for (TreeNodeQueryListener l : treeNodeQueryListeners) {
                l.queryTreeNodeChildren(evt);
            }
        }
    }


    /**
     * <p>
     * 获取树的状态,状态包括勾选节点以及焦点节点。
     * </p>
     *
     * @return TreeState 树的状态
     */
    @KSMethod
    public TreeState getTreeState() {
        // Reads the view field directly; deleteNodes, uncheckNodes and focusNode edit the object
        // returned here.
        IClientViewProxy proxy = view.getService(IClientViewProxy.class);
        return proxy.getTreeState(getKey());
    }

    @KSMethod
    public void setMulti(boolean isMulti) {
        // Does nothing before a view is attached; otherwise it sends the "im" flag as a control
        // metadata update.
        if (view != null) {
            Map<String, Object> ctl = new HashMap<>(1);
            ctl.put("im", isMulti);
            view.updateControlMetadata(getKey(), ctl);
        }
    }

    /**
     * Holds the tree's check and focus state; the map given to the constructor is kept by
     * reference, replacing the field's initial empty map.
     */
    @KSObject
    public static class TreeState {

        private String key;
        private Map<String, Object> state = new HashMap<>();

        public TreeState(String key, Map<String, Object> state) {
            this.key = key;
            this.state = state;
        }

        void clear() {
            state.clear();
        }

        void delete(List<String> nodes) {
            // Checked entries are removed first; the focus check below then compares ids only
            // against the deleted list.
            uncheck(nodes);
            Map<String, Object> focusNode = getFocusNode();
            Object nodeId = null;
            if (focusNode != null) {
                nodeId = focusNode.get("id");
            }
            // With nodes ["a"], a focus of "a" is removed while a focus of "b" stays; with no
            // focus stored, the containsKey test stops the null id from being matched.
            if (state.containsKey(FOCUS) && nodes.contains(nodeId)) {
                state.remove(FOCUS);
            }
        }

        void uncheck(List<String> nodes) {
            if (state.containsKey(SEL_NODES)) {
                ((List<Map<String, Object>>) state.get(SEL_NODES)).removeIf(node -> nodes.contains(node.get("id")));
            }
        }

        void focus(Map<String, Object> node) {
            state.put(FOCUS, node);
        }

        /**
         * <p>
         * 添加被选中树节点,已存在相同ID的节点不会重复添加
         * </p>
         *
         * @param nodes 需要被选中的节点列表
         */
        public final void check(List<Map<String, Object>> nodes) {
            // The checked list is created on first use, so after this call getSelectedNodes no
            // longer falls back to the focus.
            if (!state.containsKey(SEL_NODES)) {
                state.put(SEL_NODES, new ArrayList<Map<String, Object>>());
            }
            List<Map<String, Object>> selNodes = (List<Map<String, Object>>) state.get(SEL_NODES);
            // The ids are taken before any node is added, so duplicates within the incoming list
            // are not caught: with "a" stored, input [a, b, b] adds b twice.
            List<String> idList = new ArrayList<>(selNodes.size());
            selNodes.forEach(node -> idList.add((String) node.get("id")));
            nodes.forEach(node -> {
                if (!idList.contains(node.get("id"))) {
                    selNodes.add(node);
                }
            });
        }


        /**
         * <p>
         * 已勾选的节点
         * </p>
         *
         * @return 被选中的树节点列表
         */

        @KSMethod
        public final List<Map<String, Object>> getCheckedNodes() {

            List<Map<String, Object>> selNodes = (List<Map<String, Object>>) state.get(SEL_NODES);
            // A missing checked list reads as empty and is not stored, so getSelectedNodes still
            // falls back to the focused node; the returned list is a copy, so changing it does not
            // alter the state.
            if (selNodes == null) {
                selNodes = new ArrayList<>();
            }
            return new ArrayList<>(selNodes);
        }

        /**
         * <p>
         * 已勾选的节点ID
         * </p>
         *
         * @return 被选中的树节点ID列表
         */

        @KSMethod
        public final List<String> getCheckedNodeIds() {

            // Like getCheckedNodes, an absent key reads as an empty list without storing one, so
            // what getSelectedNodes returns afterwards is unchanged.
            List<Map<String, Object>> selNodes = getCheckedNodes();
            List<String> idList = new ArrayList<>(selNodes.size());
            selNodes.forEach(node -> idList.add((String) node.get("id")));
            return idList;
        }

        /**
         * 点亮的节点
         */

        @KSMethod
        public final Map<String, Object> getFocusNode() {
            Map<String, Object> node = (Map<String, Object>) state.get(FOCUS);
            // Returns a shallow copy, so adding or removing keys in the result does not change the
            // stored focus; null when no focus is stored.
            return node == null ? node : new HashMap<>(node);
        }

        /**
         * 点亮的节点ID
         */

        @KSMethod
        public final String getFocusNodeId() {

            Map<String, Object> node = getFocusNode();
            // Null both when nothing is focused and when the focused map has no "id" key.
            if (node != null && node.containsKey("id")) {
                return (String) node.get("id");
            }
            return null;
        }

        /**
         * <p>
         * 被选中的节点:存在勾选状态时返回已勾选的节点,否则返回点亮的节点
         * </p>
         *
         * @return 被选中的树节点列表
         */

        @KSMethod
        public final List<Map<String, Object>> getSelectedNodes() {
            List<Map<String, Object>> selNodes = new ArrayList<>();
            // The choice depends on whether the key exists, not on its size: after every checked
            // node has been unchecked the empty list remains, so the result is empty even when a
            // node is focused.
            if (state.containsKey(SEL_NODES)) {
                selNodes.addAll(getCheckedNodes());
            } else {
                Map<String, Object> focus = getFocusNode();
                if (focus != null) {
                    selNodes.add(focus);
                }
            }
            return selNodes;
        }

        /**
         * <p>
         * 被选中节点的ID列表
         * </p>
         *
         * @return 被选中的树节点ID列表
         */

        @KSMethod
        public final List<String> getSelectedNodeId() {
            // Follows the same fallback as getSelectedNodes, so this is either the checked ids or
            // at most one focused id.
            List<Map<String, Object>> selNodes = getSelectedNodes();
            List<String> idList = new ArrayList<>(selNodes.size());
            selNodes.forEach(node -> idList.add((String) node.get("id")));
            return idList;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }

    /**
     * Exposes dragEnable as the DragEnable property.
     */
    @SimplePropertyAttribute(name = "DragEnable")
    public boolean isDragEnable() {
        return dragEnable;
    }

    public void setDragEnable(boolean dragEnable) {
        this.dragEnable = dragEnable;
    }
}
