/*
 * Lets a user pick list toolbar entries of a form from a checkable tree and sends the chosen
 * entries back to the opening form. afterCreateNewData builds the tree from the form's list
 * toolbar metadata: a root, one node per toolbar item, and for items with sub-items a group node
 * holding the item itself plus each sub-item. It checks the entries passed in as "value" and fills
 * the "fields" entry grid with one row per checked leaf. The page cache holds the serialized tree
 * and the ids checked after the last event. treeNodeCheck diffs that id list against the current
 * checks to add or delete rows, and removeRefreshFields rewrites it after deleting rows. Clicking
 * btnok returns the checked leaves and closes the view.
 */
package kd.bos.designer.productmodel;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.productmodel.model.FieldBlackListInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;

/**
 * list属性项选择插件
 */
public class ListPropSelectPlugin extends AbstractFormPlugin implements TreeNodeCheckListener {

    /**
     * Used both as the tree control key and as the page-cache key for the serialized root node.
     */
    private static final String KEY_FIELDTREE = "FieldTree";
    private static final String KEY_FIELDS = "fields";
    private static final String KEY_ITEMS = "Items";
    /**
     * Page-cache key for the JSON list of ids checked after the previous event, the baseline that
     * treeNodeCheck diffs against.
     */
    private static final String KEY_CHECKNODES = "checkNodes";

    public ListPropSelectPlugin() {
    }

    @Override
    public void initialize() {
        // Both buttons are routed to click, which tells them apart by key.
        this.addClickListeners("btnok", "btnremove");
        TreeView fieldtree = this.getControl(KEY_FIELDTREE);
        // Without this registration treeNodeCheck is never called and the grid stops following the
        // tree.
        fieldtree.addTreeNodeCheckListener(this);
    }

    @Override
    public void afterCreateNewData(final EventObject e) {
        super.afterCreateNewData(e);

        // 获取上次选择的字段值 主要用于构建树选中节点
        String value = (String) this.getView().getFormShowParameter().getCustomParam("value");
        Map<String, Object> fieldTree = null;

        String formNumber = (String) this.getView().getFormShowParameter().getCustomParam("formNumber");
        // With no form number, or one that does not resolve to an entity id, the method returns
        // before any tree is built or any page-cache key is written.
        if (StringUtils.isBlank(formNumber)) {
            return;
        }

        String formId = MetadataDao.getIdByNumber(formNumber, MetaCategory.Entity);
        if (StringUtils.isBlank(formId)) {
            return;
        }

        Map<String, Object> listToolBar = FormMetadataCache.getListToolBar(formNumber);
        // Forms without list toolbar metadata get an error notification and an empty tree.
        if (listToolBar == null) {
            this.getView().showErrorNotification(String.format("表单编码【%s】的表单没有列表工具栏元数据，无需配置", formNumber));
            return;
        }

        fieldTree = createFieldsTree(listToolBar, formNumber);

        // The root is parsed with an empty parent id, reading the Id/Name/Items keys written by
        // createFieldsTree.
        TreeNode root = TreeNode.Parse("", fieldTree, "Id", "Name", "Items");
        // The root is opened and expanded before being added, so its first level shows without a
        // click.
        root.setIsOpened(true);
        root.setExpend(true);
        TreeView tree = this.getView().getControl(KEY_FIELDTREE);
        tree.addNode(root);
        // Cached as JSON because treeNodeCheck rebuilds the tree from this cache rather than from
        // metadata.
        this.getPageCache().put(KEY_FIELDTREE, SerializationUtils.toJsonString(root));

        List<TreeNode> checkNodes = new ArrayList<>();
        List<String> checkNodeIds = new ArrayList<>();

        if (StringUtils.isNotBlank(value)) {
            IDataModel model = this.getModel();
            // Clears the grid first so restoring the saved selection cannot leave duplicate rows.
            model.deleteEntryData(KEY_FIELDS);
            List<FieldBlackListInfo> fieldIds = SerializationUtils.fromJsonStringToList(value, FieldBlackListInfo.class);
            for (FieldBlackListInfo fieldId : fieldIds) {
                String id = fieldId.getId();
                // Saved ids missing from the current toolbar come back null and are dropped.
                TreeNode node = root.getTreeNode(id, 16);
                // Only childless nodes get rows, so a saved group id ending in "_title" is
                // ignored.
                if (node != null && node.getChildren() == null) {
                    checkNodes.add(node);
                    checkNodeIds.add(node.getId());
                    int rowindex = model.createNewEntryRow(KEY_FIELDS);
                    model.setValue("fkey", node.getId(), rowindex);
                    model.setValue("fname", node.getText(), rowindex);
                    String parentId = node.getId();
                    // Walks up to the root, prefixing each ancestor. Example: sub-item "bar1"
                    // under group "tblnew_title" under the root gives "tblnew_title.bar1". A
                    // top-level item with no sub-items keeps just its own id, since its parent is
                    // already the root.
                    while (!root.getId().equals(node.getParentid())) {
                        parentId = node.getParentid() + "." + parentId;
                        node = root.getTreeNode(node.getParentid(), root.getNodeLevel(node.getId(), 1));
                    }
                    model.setValue("fparentid", parentId, rowindex);
                    // Remembers the dotted path per entry id in the page cache.
                    this.getPageCache().put(id, parentId);
                }
            }
            tree.checkNodes(checkNodes);
        }

        // Written even when nothing was restored, so treeNodeCheck always has a baseline list,
        // possibly empty.
        this.getPageCache().put(KEY_CHECKNODES, SerializationUtils.toJsonString(checkNodeIds));
    }

    @Override
    public void click(final EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        if ("btnok".equalsIgnoreCase(key)) {
            this.returnDataToParentAndClose();
        } else if ("btnremove".equalsIgnoreCase(key)) {
            this.removeRefreshFields();
        }
    }

    private void returnDataToParentAndClose() {
        Map<String, Object> data = new HashMap<>(16);

        TreeView treeView = this.getView().getControl(KEY_FIELDTREE);
        List<Map<String, Object>> selNodes = treeView.getTreeState().getCheckedNodes();
        // 收集选中的叶子节点
        List<FieldBlackListInfo> selFields = new ArrayList<>(selNodes.size());
        String formNumber = (String)this.getView().getFormShowParameter().getCustomParam("formNumber");
        String formId = MetadataDao.getIdByNumber(formNumber, MetaCategory.Entity);
        for (int i = 0; i < selNodes.size(); i++) {
            Map<String, Object> node = selNodes.get(i);
            if (node != null) {
                // A node without an isParent entry is treated as a leaf and returned.
                boolean isParent = node.get("isParent") == null ? false : (boolean) node.get("isParent");
                if (!isParent) {
                    String id = (String) node.get("id");
                    String parentId = (String) node.get("parentid");
                    String name = (String) node.get("text");
                    // The id fills both of the first two constructor arguments, and parentId is
                    // the direct parent, not the dotted path kept in the grid.
                    FieldBlackListInfo fieldInfo = new FieldBlackListInfo(id, id, name, parentId);
                    fieldInfo.setDisable(true);
                    fieldInfo.setFormId(formId);
                    selFields.add(fieldInfo);
                }
            }
        }
        data.put("Fields", selFields);
        this.getView().returnDataToParent(data);
        // Closes right after handing "Fields" to the parent view.
        this.getView().close();
    }

    @Override
    public void treeNodeCheck(final TreeNodeCheckEvent evt) {
        // Rebuilds the tree from the page cache, so afterCreateNewData must have stored it for
        // this form first.
        TreeNode root = SerializationUtils.fromJsonString(this.getPageCache().get(KEY_FIELDTREE), TreeNode.class);
        TreeView tree = this.getView().getControl(KEY_FIELDTREE);
        // Copied so the removeAll calls below change a local list and not the tree state.
        List<String> currChecks = new ArrayList<>(tree.getTreeState().getCheckedNodeIds());
        List<String> checkNodes = (List<String>) SerializationUtils.fromJsonString(this.getPageCache().get(KEY_CHECKNODES), List.class);

        IDataModel model = this.getModel();
        if (evt.getChecked()) {
            // On a check, removing the previous ids leaves the newly checked ones. Example:
            // baseline [a], current [a, b] leaves [b]. With an empty baseline every current id is
            // treated as new.
            if (checkNodes.isEmpty() || currChecks.removeAll(checkNodes)) {
                for (String id : currChecks) {
                    TreeNode node = root.getTreeNode(id, 16);
                    String parentId = node.getId();
                    // Checking a group node adds rows only for its checked leaf ids, never for the
                    // group itself.
                    if (node != null && node.getChildren() == null) {
                        int row = model.createNewEntryRow(KEY_FIELDS);
                        model.setValue("fkey", node.getId(), row);
                        model.setValue("fname", node.getText(), row);
                        while (!root.getId().equals(node.getParentid())) {
                            parentId = node.getParentid() + "." + parentId;
                            node = root.getTreeNode(node.getParentid(), root.getNodeLevel(node.getId(), 1));
                        }
                        model.setValue("fparentid", parentId, row);
                        this.getPageCache().put(id, parentId);
                    }
                }
            }
        } else {
            // On an uncheck, removing current ids from the baseline leaves those just unchecked.
            // Example: baseline [a, b, c], current [b] leaves [a, c].
            if (currChecks.isEmpty() || checkNodes.removeAll(currChecks)) {
                for (int i = 0; i < checkNodes.size(); i++) {
                    TreeNode node = root.getTreeNode(checkNodes.get(i), 16);
                    // Group ids are dropped because only leaves have rows; i-- keeps the index on
                    // the element that shifted into the removed slot.
                    if (node != null && node.getChildren() != null) {
                        checkNodes.remove(i--);
                    }
                }
                int[] rows = new int[checkNodes.size()];
                // Scans rows from last to first and matches each row's fkey against the unchecked
                // ids, collecting indices in descending order.
                for (int i = model.getEntryRowCount(KEY_FIELDS) - 1, j = 0; i >= 0; i--) {
                    if (checkNodes.contains(model.getValue("fkey", i))) {
                        rows[j++] = i;
                    }
                }
                model.deleteEntryRows(KEY_FIELDS, rows);
            }
        }
        // The baseline is refreshed after every event so the next diff starts from the tree's
        // current state.
        this.getPageCache().put(KEY_CHECKNODES, SerializationUtils.toJsonString(tree.getTreeState().getCheckedNodeIds()));
    }

    private void removeRefreshFields() {
        AbstractGrid grid = this.getView().getControl(KEY_FIELDS);
        int[] rows = grid.getEntryState().getSelectedRows();
        // 得到选中的行,要删除的行
        if (rows == null || rows.length == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择移除的行", "SignFieldSelectPlugin_0", "bos-designer-plugin"));
            return;
        }
        // 建立数据模型处理
        IDataModel model = this.getModel();
        List<String> nodeIds = new ArrayList<>();
        for (int row : rows) {
            // Keys are read before deleting because the rows are gone afterwards; negative indices
            // are skipped.
            if (row >= 0) {
                nodeIds.add((String) model.getValue("fkey", row));
            }
        }
        model.deleteEntryRows(KEY_FIELDS, rows);

        TreeView tree = this.getView().getControl(KEY_FIELDTREE);
        // Unchecks the matching tree nodes so the tree agrees with the grid again.
        tree.uncheckNodes(nodeIds);
        // Refreshing the baseline keeps the next treeNodeCheck from seeing these ids as a fresh
        // uncheck.
        this.getPageCache().put(KEY_CHECKNODES, SerializationUtils.toJsonString(tree.getTreeState().getCheckedNodeIds()));
    }

    /**
     * Builds the nested Id/Type/Name/Items map from the toolbar's lowercase id, type and items
     * keys. It returns an empty map when the toolbar map is empty, and an empty map parses to a
     * root with no children.
     */
    private Map<String, Object> createFieldsTree(Map<String, Object> listToolBar, String formNumber) {
        Map<String, Object> node = new HashMap<>(4);

        MainEntityType type = EntityMetadataCache.getDataEntityType(formNumber);
        if (listToolBar == null || listToolBar.isEmpty()) {
            return node;
        }

        node.put("Id", listToolBar.get("id"));
        node.put("Type", listToolBar.get("type"));
        // The root shows the entity's simplified-Chinese display name.
        node.put("Name", type.getDisplayName().getLocaleValue_zh_CN());
        node.put("CreateType", 1);

        List<Map<String, Object>> nodeItems = new ArrayList<>();
        node.put(KEY_ITEMS, nodeItems);
        List<Map<String, Object>> items = (List<Map<String, Object>>) listToolBar.get("items");
        for (Map<String, Object> item : items) {
            String itemType = (String) item.get("type");
            String id = (String) item.get("id");
            String name = getName(item, "text");

            List<Map<String, Object>> secItems = (List<Map<String, Object>>) item.get("items");
            List<Map<String, Object>> secNodeItems = new ArrayList<>(10);
            Map<String, Object> secNode = new HashMap<>(3);

            // An item without sub-items becomes a single leaf carrying its own id.
            if (secItems == null || secItems.isEmpty()) {
                secNode.put("Id", id);
                secNode.put("Type", itemType);
                secNode.put("Name", formatName(name, id));
                nodeItems.add(secNode);
            } else {
                // An item with sub-items becomes a group whose id gets "_title" and whose type
                // gets "_main". The item's own id can then be reused by the first child leaf
                // without two nodes sharing an id. Example: item "tblnew" yields group
                // "tblnew_title" with children "tblnew" and then each sub-item key.
                secNode.put("Id", id + "_title");
                secNode.put("Type", itemType + "_main");
                secNode.put("Name", name);
                nodeItems.add(secNode);

                // Items is attached after the group is added to nodeItems; the same list object is
                // shared, so leaves added below still appear.
                secNode.put(KEY_ITEMS, secNodeItems);
                Map<String, Object> firstNode = new HashMap<>(3);
                firstNode.put("Id", id);
                firstNode.put("Type", itemType);
                firstNode.put("Name", formatName(name, id));
                secNodeItems.add(firstNode);

                for (Map<String, Object> baritem : secItems) {
                    String fieldName = getName(baritem, "title");
                    Map<String, Object> fieldNode = new HashMap<>(3);
                    // Sub-items use "key" as node id and "operationKey" as type, unlike top-level
                    // items, which use "id" and "type".
                    fieldNode.put("Id", baritem.get("key"));
                    fieldNode.put("Type", baritem.get("operationKey"));
                    fieldNode.put("Name", formatName(fieldName, (String) baritem.get("key")));
                    secNodeItems.add(fieldNode);
                }
            }
        }
        return node;
    }

    /**
     * Reads a localized caption and returns its zh_CN value, or an empty string when the item is
     * null or the entry is missing or not a map.
     */
    private String getName(Map<String, Object> item, String key) {
        String name = "";
        if (item == null) {
            return name;
        }
        Object o = item.get(key);
        if (o instanceof Map) {
            Map<String, String> map = (Map<String, String>) o;
            name = map.get("zh_CN");
        }
        return name;
    }

    /**
     * Appends the key in parentheses so entries with the same caption stay distinct. Example: name
     * "Save" with key "btnsave" gives "Save(btnsave)". A blank key returns the name unchanged.
     */
    private String formatName(String name, String key) {
        if (StringUtils.isBlank(key)) {
            return name;
        }
        return name + "(" + key + ")";
    }
}
