/*
 * Lets a user pick list fields of a form from a checkable tree and sends the chosen fields back to
 * the opening form. afterCreateNewData builds a three-level tree (entity, list view, field) from
 * the form's list metadata. It then checks the fields passed in as "value" and fills the "fields"
 * entry grid with one row per checked leaf. The page cache carries state between requests: the
 * serialized tree, and the ids checked after the last event. treeNodeCheck diffs that id list
 * against the tree's current checks to add or delete grid rows, and removeRefreshFields rewrites
 * it after deleting rows. Clicking btnok returns the checked leaves and closes the view.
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

public class ListFieldSelectPlugin extends AbstractFormPlugin implements TreeNodeCheckListener {

    /**
     * Used both as the tree control key and as the page-cache key under which the serialized root
     * node is kept.
     */
    private static final String KEY_FIELDTREE = "FieldTree";
    private static final String KEY_FIELDS = "fields";
    private static final String KEY_TYPE = "Type";
    private static final String KEY_ITEMS = "Items";
    /**
     * Page-cache key for the JSON list of node ids that were checked after the previous event;
     * treeNodeCheck needs it as the baseline for its diff.
     */
    private static final String KEY_CHECKNODES = "checkNodes";
    /**
     * Key under which the list metadata JSON stores each element's type name.
     */
    private static final String KEY_TYPE_UNDERLINE = "_Type_";

    public ListFieldSelectPlugin() {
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

        Map<String, Object> listMeta = FormMetadataCache.getListMeta(formNumber);
        // Forms without list metadata get an error notification and an empty tree.
        if (listMeta == null) {
            this.getView().showErrorNotification(String.format("表单编码【%s】的表单没有列表元数据，无需配置列表字段", formNumber));
            return;
        }

        fieldTree = createFieldsTree(listMeta, formNumber);

        // The root is parsed with an empty parent id, reading the Id/Name/Items keys that
        // createFieldsTree writes.
        TreeNode root = TreeNode.Parse("", fieldTree, "Id", "Name", "Items");
        TreeView tree = this.getView().getControl(KEY_FIELDTREE);
        tree.addNode(root);
        // The tree is cached as JSON because treeNodeCheck rebuilds it from this cache rather than
        // from the metadata.
        this.getPageCache().put(KEY_FIELDTREE, SerializationUtils.toJsonString(root));

        List<TreeNode> checkNodes = new ArrayList<>();
        List<String> checkNodeIds = new ArrayList<>();

        if (StringUtils.isNotBlank(value)) {
            IDataModel model = this.getModel();
            // Clears the grid first so re-entering the saved selection cannot leave duplicate
            // rows.
            model.deleteEntryData(KEY_FIELDS);
            List<FieldBlackListInfo> fieldIds = SerializationUtils.fromJsonStringToList(value, FieldBlackListInfo.class);
            for (FieldBlackListInfo fieldId : fieldIds) {
                String id = fieldId.getId();
                // Looks up each saved id in the freshly built tree; ids no longer present come
                // back null and are dropped.
                TreeNode node = root.getTreeNode(id, 16);
                // Only childless nodes count as fields, so a saved id that names a view or the
                // entity is ignored.
                if (node != null && node.getChildren() == null) {
                    checkNodes.add(node);
                    checkNodeIds.add(node.getId());
                    int rowindex = model.createNewEntryRow(KEY_FIELDS);
                    model.setValue("fkey", node.getId(), rowindex);
                    model.setValue("fname", node.getText(), rowindex);
                    String parentId = node.getId();
                    // Walks up from the leaf, prefixing each ancestor below the root. Example:
                    // leaf "fbillno" whose parent "ListGridView" hangs under the root gives
                    // "ListGridView.fbillno" after one pass, then stops because the view's parent
                    // is the root. The path always ends with the leaf's own id.
                    while (!root.getId().equals(node.getParentid())) {
                        parentId = node.getParentid() + "." + parentId;
                        node = root.getTreeNode(node.getParentid(), root.getNodeLevel(node.getId(), 1));
                    }
                    model.setValue("fparentid", parentId, rowindex);
                    // Remembers the dotted path per field id in the page cache.
                    this.getPageCache().put(id, parentId);
                }
            }
            tree.checkNodes(checkNodes);
        }

        // Written even when nothing was restored, so treeNodeCheck always finds a baseline list,
        // possibly empty.
        this.getPageCache().put(KEY_CHECKNODES, SerializationUtils.toJsonString(checkNodeIds));
    }

    @Override
    public void click(final EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        // Keys are compared ignoring case.
        if ("btnok".equalsIgnoreCase(key)) {
            this.returnDataToParentAndClose();
        } else if ("btnremove".equalsIgnoreCase(key)) {
            this.removeRefreshFields();
        }
    }

    private void returnDataToParentAndClose() {
        Map<String, Object> data = new HashMap<>(16);

        TreeView treeView = this.getView().getControl(KEY_FIELDTREE);
        // Each checked node arrives as a map with id, parentid, text and isParent entries from the
        // client tree state.
        List<Map<String, Object>> selNodes = treeView.getTreeState().getCheckedNodes();
        // 收集选中的叶子字段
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
                    // The id fills both of the first two constructor arguments, and parentId here
                    // is the direct parent id, not the dotted path stored in the grid.
                    FieldBlackListInfo fieldInfo = new FieldBlackListInfo(id, id, name, parentId);
                    fieldInfo.setDisable(true);
                    fieldInfo.setFormId(formId);
                    selFields.add(fieldInfo);
                }
            }
        }
        data.put("Fields", selFields);
        this.getView().returnDataToParent(data);
        // Closes right after handing the data back, so the parent receives "Fields" exactly once
        // per confirmation.
        this.getView().close();
    }

    @Override
    public void treeNodeCheck(final TreeNodeCheckEvent evt) {
        // Rebuilds the tree from the page cache written by afterCreateNewData, so that method must
        // have run for this form first.
        TreeNode root = SerializationUtils.fromJsonString(this.getPageCache().get(KEY_FIELDTREE), TreeNode.class);
        TreeView tree = this.getView().getControl(KEY_FIELDTREE);
        // Copied so the removeAll calls below change a local list and not the tree state.
        List<String> currChecks = new ArrayList<>(tree.getTreeState().getCheckedNodeIds());
        List<String> checkNodes = (List<String>) SerializationUtils.fromJsonString(this.getPageCache().get(KEY_CHECKNODES), List.class);

        IDataModel model = this.getModel();
        if (evt.getChecked()) {
            // On a check, removing the previous ids leaves only newly checked ids. Example:
            // baseline [a], current [a, b, c] leaves [b, c], and a row is added for each leaf
            // among them. With an empty baseline every current id is taken as new.
            if (checkNodes.isEmpty() || currChecks.removeAll(checkNodes)) {
                for (String id : currChecks) {
                    TreeNode node = root.getTreeNode(id, 16);
                    String parentId = node.getId();
                    // Checking a parent yields rows only for its checked leaf ids, not for the
                    // parent itself.
                    if (node != null && node.getChildren() == null) {
                        int row = model.createNewEntryRow(KEY_FIELDS);
                        model.setValue("fkey", node.getId(), row);
                        model.setValue("fname", node.getText(), row);
                        // Same upward walk as in afterCreateNewData, producing a dotted path that
                        // ends with the leaf id.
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
            // On an uncheck, removing the current ids from the baseline leaves the ids just
            // unchecked. Example: baseline [a, b, c], current [a] leaves [b, c]; an empty current
            // list keeps the whole baseline.
            if (currChecks.isEmpty() || checkNodes.removeAll(currChecks)) {
                for (int i = 0; i < checkNodes.size(); i++) {
                    TreeNode node = root.getTreeNode(checkNodes.get(i), 16);
                    // Parent ids are dropped since only leaves have rows; i-- keeps the index on
                    // the element that shifted into the removed slot.
                    if (node != null && node.getChildren() != null) {
                        checkNodes.remove(i--);
                    }
                }
                int[] rows = new int[checkNodes.size()];
                // Scans rows from last to first and matches each row's fkey against the unchecked
                // leaf ids, so matching indices are collected in descending order.
                for (int i = model.getEntryRowCount(KEY_FIELDS) - 1, j = 0; i >= 0; i--) {
                    if (checkNodes.contains(model.getValue("fkey", i))) {
                        rows[j++] = i;
                    }
                }
                model.deleteEntryRows(KEY_FIELDS, rows);
            }
        }
        // The baseline is refreshed after every check or uncheck so the next event diffs against
        // this state.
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
            // Keys are read before deleting, because the rows and their values are gone
            // afterwards; negative indices are skipped.
            if (row >= 0) {
                nodeIds.add((String) model.getValue("fkey", row));
            }
        }
        model.deleteEntryRows(KEY_FIELDS, rows);

        TreeView tree = this.getView().getControl(KEY_FIELDTREE);
        // Unchecks the matching tree nodes so the tree agrees with the grid again.
        tree.uncheckNodes(nodeIds);
        // Refreshing the baseline here keeps the next treeNodeCheck from treating these ids as a
        // fresh uncheck.
        this.getPageCache().put(KEY_CHECKNODES, SerializationUtils.toJsonString(tree.getTreeState().getCheckedNodeIds()));
    }

    /**
     * Builds the nested map TreeNode.Parse expects: a root from BillList's EntityId, one node per
     * list view whose id is the view's type, and one leaf per field keyed by ListFieldKey. Returns
     * an empty map when BillList is missing or empty.
     */
    private Map<String, Object> createFieldsTree(Map<String, Object> listMeta, String formNumber) {
        Map<String, Object> node = new HashMap<>(4);

        MainEntityType type = EntityMetadataCache.getDataEntityType(formNumber);
        // BillList is held as a JSON string inside the list metadata and must be parsed before
        // use.
        String billListStr = (String) listMeta.get("BillList");
        Map<String, Object> billList = (Map<String, Object>) SerializationUtils.fromJsonString(billListStr, Map.class);
        if (billList == null || billList.isEmpty()) {
            return node;
        }

        node.put("Id", billList.get("EntityId"));
        node.put(KEY_TYPE, billList.get(KEY_TYPE_UNDERLINE));
        // The root shows the entity's simplified-Chinese display name.
        node.put("Name", type.getDisplayName().getLocaleValue_zh_CN());
        node.put("CreateType", 1);

        List<Map<String, Object>> items = (List<Map<String, Object>>) billList.get(KEY_ITEMS);
        List<Map<String, Object>> nodeItems = new ArrayList<>(items.size());
        node.put(KEY_ITEMS, nodeItems);

        for (Map<String, Object> item : items) {
            String itemType = (String) item.get(KEY_TYPE_UNDERLINE);
            String name = getTypeName(itemType);
            List<Map<String, Object>> secItems = (List<Map<String, Object>>) item.get(KEY_ITEMS);
            List<Map<String, Object>> secNodeItems = new ArrayList<>(10);
            Map<String, Object> secNode = new HashMap<>(3);
            secNode.put("Id", itemType);
            secNode.put(KEY_TYPE, itemType);
            secNode.put("Name", name);
            secNode.put(KEY_ITEMS, secNodeItems);
            nodeItems.add(secNode);

            // A view with no fields is kept as a node with an empty Items list.
            if (secItems == null || secItems.isEmpty()) {
                continue;
            }
            for (Map<String, Object> fieldItem : secItems) {
                Map<String, Object> caption = (Map<String, Object>) fieldItem.get("Caption");
                // A field without a Caption is shown with an empty name.
                String fieldName = caption == null ? "" : (String) caption.get("zh_CN");
                Map<String, Object> fieldNode = new HashMap<>(3);
                // The ListFieldKey becomes the node id, which is the value later stored in fkey
                // and returned as the field id.
                fieldNode.put("Id", fieldItem.get("ListFieldKey"));
                fieldNode.put(KEY_TYPE, fieldItem.get(KEY_TYPE_UNDERLINE));
                fieldNode.put("Name", fieldName);
                secNodeItems.add(fieldNode);
            }
        }
        return node;
    }

    private String getTypeName(String type) {
        String name = "";
        // A null type throws NullPointerException, as switch on a null String does in Java.
        switch (type) {
            case "ListGridView": {
                name = "表格视图";
                break;
            }
            case "ListCardView": {
                name = "卡片视图";
                break;
            }
            // Any type other than the two named views gets this third label.
            default: {
                name = "轻分析卡片视图";
                break;
            }
        }
        return name;
    }
}
