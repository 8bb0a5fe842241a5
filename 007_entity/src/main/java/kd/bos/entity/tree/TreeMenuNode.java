/*
 * Models a menu tree node with an id, display text, parent id, two icon URLs and an ordered child
 * list that the add methods create on first use. Searches walk the subtree depth-first and check a
 * node before its children. getTreeNode and getNodeLevel compare ids without regard to case, while
 * getChildPath indexes nodes by exact id through iterate and then follows parentid links upward.
 * Child lists and parentid values are kept apart, so path lookups rely on parentid being set
 * through the constructor or setParentid.
 */
package kd.bos.entity.tree;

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
public class TreeMenuNode {

    private String id = "";

    /**
     * A node whose text is never set, or is given a blank text in the constructor, shows this
     * localized default from ResManager.
     */
    private String text = ResManager.loadKDString("未命名", "TreeMenuNode_0", "bos-entity-core");

    private String parentid = "";

    /**
     * Stays null until an add method or setChildren runs. A null list means the node has no
     * children.
     */
    protected List<TreeMenuNode> children;

    private String iconUrl;

    private String activedIconUrl;

    public TreeMenuNode() {
    }

    public TreeMenuNode(String parentId, String id, String text) {
        this(parentId, id, text, null, null);
    }

    /**
     * Blank arguments are skipped, so the field defaults stay: "" for id and parentid, the
     * localized text, and null icons. For example, new TreeMenuNode(null, "a", " ") gives parentid
     * "" and the default text.
     */
    public TreeMenuNode(String parentId, String id, String text, String iconUrl, String activedIconUrl) {
        this();
        if (StringUtils.isNotBlank(parentId))
            setParentid(parentId);
        if (StringUtils.isNotBlank(id))
            setId(id);
        if (StringUtils.isNotBlank(text))
            setText(text);
        if (StringUtils.isNotBlank(iconUrl))
            this.iconUrl = iconUrl;
        if (StringUtils.isNotBlank(activedIconUrl))
            this.activedIconUrl = activedIconUrl;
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
    public List<TreeMenuNode> getChildren() {
        return children;
    }

    @KSMethod
    public void setChildren(List<TreeMenuNode> children) {
        this.children = children;
    }

    @KSMethod
    public String getIconUrl() {
        return iconUrl;
    }

    @KSMethod
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @KSMethod
    public String getActivedIconUrl() {
        return activedIconUrl;
    }

    @KSMethod
    public void setActivedIconUrl(String activedIconUrl) {
        this.activedIconUrl = activedIconUrl;
    }

    @KSMethod
    public TreeMenuNode addChild(TreeMenuNode node) {
        // The list is created even when node is null, so addChild(null) leaves an empty list
        // rather than null.
        if (getChildren() == null) {
            setChildren(new ArrayList<>());
        }
        if (node != null) {
            getChildren().add(node);
        }
        return this;
    }

    @KSMethod
    public TreeMenuNode addChild(int i, TreeMenuNode node) {
        if (children == null) {
            setChildren(new ArrayList<>());
        }
        if (node != null) {
            // An index at or past the end appends. With 3 children and i = 5, the node lands at
            // index 3.
            if (i < children.size()) {
                children.add(i, node);
            } else {
                children.add(node);
            }
        }
        return this;
    }

    @KSMethod
    public TreeMenuNode addChildren(List<TreeMenuNode> nodes) {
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
    public TreeMenuNode getTreeNode(String id, int maxLevel) {
        // Pre-order search, and the first match wins. maxLevel counts the levels below this node:
        // 0 checks only this node, and 1 also checks its direct children.
        if (getId().equalsIgnoreCase(id))
            return this;
        if (maxLevel > 0 && getChildren() != null) {
            for (TreeMenuNode child : getChildren()) {
                TreeMenuNode node = child.getTreeNode(id, maxLevel - 1);
                if (node != null) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * 节点等级
     * 
     * @param id
     * @return
     */
    @KSMethod
    public int getNodeLevel(String id, int startLevel) {
        // This search has no depth limit. The result is startLevel plus the depth of the match:
        // called on the root with 0, a grandchild gives 2. The result is -1 when the id is absent.
        if (getId().equalsIgnoreCase(id))
            return startLevel;
        if (getChildren() != null) {
            for (TreeMenuNode child : getChildren()) {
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
        Map<String, TreeMenuNode> map = new HashMap<>();
        // Only ten levels below this node are indexed, keyed by exact, case-sensitive id. A node
        // visited later with the same id replaces an earlier one.
        iterate(10, n -> map.put(n.id, n));
        List<String> path = new ArrayList<>();
        // Walks parent links upward and prepends each id, so the path runs from the topmost
        // indexed ancestor down to id. An unknown id gives an empty list. Each indexed node is
        // visited at most once, so a parentid cycle among indexed nodes stops when an id repeats.
        while (map.containsKey(id)) {
            path.add(0, id);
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
    public void iterate(int maxLevel, Consumer<TreeMenuNode> callback) {
        // Pre-order: the callback sees a node before any of its children.
        callback.accept(this);
        if (maxLevel > 0 && getChildren() != null) {
            for (TreeMenuNode child : getChildren()) {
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
    public TreeMenuNode deleteChildNode(String id) {
        if (getChildren() != null) {
            for (TreeMenuNode child : getChildren()) {
                if (child.getId().equalsIgnoreCase(id)) {
                    // The method returns right after removing, because continuing the for-each
                    // over the changed list would throw ConcurrentModificationException. Only the
                    // first match is removed. This node itself is never compared, and the parent
                    // that held the match is returned.
                    getChildren().remove(child);
                    return this;
                }
                TreeMenuNode node = child.deleteChildNode(id);
                if (node != null)
                    return node;
            }
        }
        return null;
    }
}
