/*
 * Models a serializable tree node that carries an id, display text, parent id, an arbitrary data
 * payload, display flags and label parameters, plus a child list created on demand. A null child
 * list marks a node with no children. An empty list marks a node whose children may still be
 * filled through the childrenLoader callback in getTreeNodeListByText. Lookups walk the subtree
 * pre-order, and most of them take a maxLevel depth bound. Parse builds a whole tree recursively
 * from nested maps. The path methods index nodes through iterate and then follow parentid links
 * upward.
 */
package kd.bos.entity.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class TreeNode implements Serializable {

    private static final long serialVersionUID = 2022046694691331240L;

    private String id = "";

    private String text = ResManager.loadKDString("未命名", "TreeNode_0", "bos-entity-core");

    private String parentid = "";

    /**
     * This is an arbitrary payload. Parse stores the source map for the node here.
     */
    private Object data;

    /**
     * Null means no child list. An empty list is created by the isParent constructors and by the
     * add methods.
     */
    protected List<TreeNode> children;

    private boolean isExpend_i;

    private boolean isOpened;

    private String type;//节点类型
    private String color;//节点颜色
    //节点长编码
    private String longNumber;

    private List<Map<String, String>> labelPara = new ArrayList<>();
    //节点长编码分割方式
    public static final String LNUMBERDLM = ".";

    private boolean isLeaf_i;//是否叶子节点
    //节点多选框
    private boolean checkable;

    private String icon;


    public TreeNode() {
    }

    public boolean isLeaf() {
        return isLeaf_i;
    }

    public void setLeaf(boolean leaf) {
        this.isLeaf_i = leaf;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public List<Map<String, String>> getLabelPara() {
        return labelPara;
    }

    /**
     * Each label's returnPara() result is appended to the current list, so repeated calls add to
     * it rather than replace it.
     */
    public void setLabelPara(List<TreeNodeLabel> labelPara) {
        for (TreeNodeLabel treeNodeLabel : labelPara) {
            this.labelPara.add(treeNodeLabel.returnPara());
        }
    }

    public TreeNode(String parentId, String id, String text) {
        this(parentId, id, text, null);
    }

    public TreeNode(String parentId, String id, String text, Object data) {
        this(parentId, id, text, false, data);
    }

    public TreeNode(String parentId, String id, String text, boolean isParent) {
        this(parentId, id, text, isParent, null);
    }

    /**
     * Blank strings are skipped so the defaults stay. isParent gives an empty child list, and a
     * null data leaves the field unset.
     */
    public TreeNode(String parentId, String id, String text, boolean isParent, Object data) {
        this();
        if (StringUtils.isNotBlank(parentId))
            setParentid(parentId);
        if (StringUtils.isNotBlank(id))
            setId(id);
        if (StringUtils.isNotBlank(text))
            setText(text);
        if (isParent && children == null) {
            children = new ArrayList<>();
        }
        if (data != null) {
            this.data = data;
        }
    }

    @KSMethod
    public final String getId() {
        return id;
    }

    @KSMethod
    public final void setId(String value) {
        id = value;
    }

    @KSMethod
    public final String getText() {
        return text;
    }

    @KSMethod
    public final void setText(String value) {
        text = value;
    }

    @KSMethod
    public final String getParentid() {
        return parentid;
    }

    @KSMethod
    public final void setParentid(String value) {
        parentid = value;
    }

    @KSMethod
    public List<TreeNode> getChildren() {
        return children;
    }

    @KSMethod
    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    @KSMethod
    public Object getData() {
        return data;
    }

    @KSMethod
    public void setData(Object data) {
        this.data = data;
    }

    /**
     * 节点类型
     *
     * @return
     */
    @KSMethod
    public String getType() {
        return type;
    }

    /**
     * 节点类型
     *
     * @param type
     */
    @KSMethod
    public void setType(String type) {
        this.type = type;
    }

    @KSMethod
    public boolean isExpend() {
        return isExpend_i;
    }

    @KSMethod
    public void setExpend(boolean isExpend) {
        this.isExpend_i = isExpend;
    }

    @KSMethod
    public boolean getIsOpened() {
        return isOpened;
    }

    @KSMethod
    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }


    @KSMethod
    public String getColor() {
        return color;
    }

    @KSMethod
    public void setColor(String color) {
        this.color = color;
    }


    /**
     * 节点长编码
     *
     * @return
     */
    @KSMethod
    public String getLongNumber() {
        return longNumber;
    }

    /**
     * 节点长编码
     *
     * @param longNumber
     */
    @KSMethod
    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    @KSMethod
    public TreeNode addChild(TreeNode node) {
        // The list is created even for a null node, so addChild(null) leaves an empty list.
        if (getChildren() == null) {
            setChildren(new ArrayList<>());
        }
        if (node != null) {
            getChildren().add(node);
        }
        return this;
    }

    @KSMethod
    public TreeNode addChild(int i, TreeNode node) {
        if (children == null) {
            setChildren(new ArrayList<>());
        }
        if (node != null) {
            // An index at or past the end appends. With 2 children and i = 9, the node goes to
            // index 2.
            if (i < children.size()) {
                children.add(i, node);
            } else {
                children.add(node);
            }
        }
        return this;
    }

    @KSMethod
    public TreeNode addChildren(List<TreeNode> nodes) {
        if (getChildren() == null) {
            setChildren(new ArrayList<>());
        }
        if (nodes != null) {
            getChildren().addAll(nodes);
        }
        return this;
    }

    /**
     * 根据ID查询节点
     * 
     * @param id
     * @return
     */
    @KSMethod
    public TreeNode getTreeNode(String id, int maxLevel) {
        // maxLevel counts the levels below this node: 0 checks only this node, and 1 also checks
        // its direct children. The first pre-order match is returned.
        if (StringUtils.equalsIgnoreCase(getId(), id))
            return this;
        if (maxLevel > 0 && getChildren() != null) {
            for (TreeNode child : getChildren()) {
                TreeNode node = child.getTreeNode(id, maxLevel - 1);
                if (node != null) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * 查询本节点及其下级节点中id包含指定id的节点，加入treeNodes并返回
     * @param treeNodes
     * @param id
     * @param maxLevel
     * @return
     */
    @KSMethod
    public List<TreeNode> getTreeNodeListById(List<TreeNode> treeNodes, String id, int maxLevel) {
        // This is a case-sensitive substring test. id "01" matches both "0101" and "1201". Every
        // match within maxLevel is appended to the caller's list in pre-order, and that same list
        // is returned.
        if (getId() != null && getId().contains(id))
            treeNodes.add(this);
        if (maxLevel > 0 && getChildren() != null) {
            for (TreeNode child : getChildren()) {
                child.getTreeNodeListById(treeNodes, id, maxLevel - 1);
            }
        }
        return treeNodes;
    }

    /**
     * 查询本节点及其下级节点中第一个名称包含指定文本的节点
     * @param text
     * @param maxLevel
     * @return
     */
    @KSMethod
    public TreeNode getTreeNodeByText(String text, int maxLevel) {
        // The first node in pre-order whose text contains the given text is returned, with
        // maxLevel bounding depth as in getTreeNode.
        if (getText() != null && getText().contains(text))
            return this;
        if (maxLevel > 0 && getChildren() != null) {
            for (TreeNode child : getChildren()) {
                TreeNode node = child.getTreeNodeByText(text, maxLevel - 1);
                if (node != null) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * 查询本节点及其下级节点中名称包含指定文本的节点，加入treeNodes并返回
     * @param treeNodes
     * @param text
     * @param maxLevel
     * @return
     */
    @KSMethod
    public List<TreeNode> getTreeNodeListByText(List<TreeNode> treeNodes, String text, int maxLevel) {
        // Searches with no childrenLoader, so an empty child list is simply skipped.
        return getTreeNodeListByText(treeNodes, text, null, maxLevel);
    }

    /**
     * 查询本节点及其下级节点中名称包含指定文本的节点，加入treeNodes并返回
     * 参数childrenLoader用于在节点的children为空列表时加载子节点
     * @param treeNodes
     * @param text
     * @param childrenLoader
     * @param maxLevel
     * @return
     */
    @KSMethod
    public List<TreeNode> getTreeNodeListByText(List<TreeNode> treeNodes, String text, Consumer<TreeNode> childrenLoader, int maxLevel) {
        if (getText() != null && getText().contains(text))
            treeNodes.add(this);
        if (maxLevel > 0 && getChildren() != null) {
            // The loader runs only when the child list exists but is empty and maxLevel is above
            // 0. A null list is never loaded. The loop calls getChildren() again after the loader,
            // so it sees children that were added to the list or set through setChildren, and
            // searches them with maxLevel - 1.
            if (getChildren().isEmpty() && childrenLoader != null) {
                childrenLoader.accept(this);
            }
            for (TreeNode child : getChildren()) {
                child.getTreeNodeListByText(treeNodes, text, childrenLoader, maxLevel - 1);
            }
        }
        return treeNodes;
    }

    /**
     * 节点等级
     * 
     * @param id
     * @return
     */
    @KSMethod
    public int getNodeLevel(String id, int startLevel) {
        // There is no depth limit here. The level is startLevel plus the depth of the match, so on
        // a root called with 1, a direct child gives 2. The result is -1 when the id is absent.
        if (StringUtils.equalsIgnoreCase(getId(), id))
            return startLevel;
        if (getChildren() != null) {
            for (TreeNode child : getChildren()) {
                int currLevel = child.getNodeLevel(id, startLevel + 1);
                if (currLevel != -1)
                    return currLevel;
            }
        }
        return -1;
    }

    /**
     * 查找子节点的依赖关系
     * 
     * @param id
     * @return
     */
    @KSMethod
    public List<String> getChildPath(String id) {
        Map<String, TreeNode> map = new HashMap<>();
        // Twenty levels below this node are indexed by exact, case-sensitive id, and a later
        // duplicate id replaces an earlier one. Path ids are prepended from id upward, stopping at
        // the first parentid that is not indexed. Removing each entry as it is used ends the loop
        // even if parentid links form a cycle.
        iterate(20, n -> map.put(n.id, n));
        List<String> path = new ArrayList<>();
        while (map.containsKey(id)) {
            path.add(0, id);
            id = map.remove(id).parentid;
        }
        return path;
    }

    /**
     * 查找子节点的节点路径，与getChildPath方法区别在于，返回节点，而非节点ID
     *
     * @param id
     * @return
     */
    @KSMethod
    public List<TreeNode> getChildPathNodes(String id) {
        Map<String, TreeNode> map = new HashMap<>();
        this.iterate(20, n -> {
            map.put(n.id, n);
        });
        List<TreeNode> path = new ArrayList<>();
        while (map.containsKey(id)) {
            // The node is read before its entry is removed, and it is prepended, so the list runs
            // from the topmost indexed ancestor down to the node for id.
            path.add(0, map.get(id));
            id = map.remove(id).parentid;
        }
        return path;
    }

    /**
     * 递归子节点
     * 
     * @param maxLevel
     * @param callback
     */
    public void iterate(int maxLevel, Consumer<TreeNode> callback) {
        // Pre-order: the callback sees a node before its children.
        callback.accept(this);
        if (maxLevel > 0 && getChildren() != null) {
            for (TreeNode child : getChildren()) {
                child.iterate(maxLevel - 1, callback);
            }
        }
    }

    /**
     * 递归查询移除子节点
     * 
     * @param id
     * @return
     */
    @KSMethod
    public TreeNode deleteChildNode(String id) {
        if (getChildren() != null) {
            for (TreeNode child : getChildren()) {
                if (child.getId().equalsIgnoreCase(id)) {
                    // The method returns immediately, because iterating on after the removal would
                    // throw ConcurrentModificationException. Only the first match is removed, and
                    // the holding parent is returned.
                    getChildren().remove(child);
                    return this;
                }
                TreeNode node = child.deleteChildNode(id);
                if (node != null)
                    return node;
            }
        }
        return null;
    }

    /**
     * 解析树
     * 
     * @param rootParentId
     * @param map
     * @param idKey
     * @param textKey
     * @return
     */
    @KSMethod
    @SuppressWarnings("unchecked")
    public static TreeNode Parse(String rootParentId, Map<String, Object> map, String idKey, String textKey,
            String itemsKey) {
        // If the items key is present, even with a value that is not a List, the node gets an
        // empty child list. The whole map becomes its data. Each child gets this node's id as its
        // parentid. For example, {id:"a", text:"A", items:[{id:"b"}]} gives node a holding b, with
        // b's parentid "a" and b's children null. A missing id or text leaves the defaults in
        // place.
        Object items = map.get(itemsKey);
        TreeNode root = new TreeNode(rootParentId, (String) map.get(idKey), (String) map.get(textKey), items != null,
                map);
        if (items instanceof List) {
            List<Map<String, Object>> children = (List<Map<String, Object>>) items;
            for (Map<String, Object> item : children) {
                TreeNode node = Parse(root.getId(), item, idKey, textKey, itemsKey);
                root.addChild(node);
            }
        }
        return root;
    }

    @Override
    public String toString() {
        // Renders as "id, text", for example "a, A".
        return String.format("%s, %s", id, text);
    }
}
