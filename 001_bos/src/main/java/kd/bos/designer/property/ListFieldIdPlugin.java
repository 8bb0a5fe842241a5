/*
 * Shows the fields of an entity as a tree in a picker form and returns the chosen field, or
 * several fields in multi-select mode, to the parent form as property-change entries. On new data
 * the field list comes either from the designer context items or from an entityId custom
 * parameter. It may be filtered by data type and base-data flag, then is added to the tree, and
 * the tree JSON and component field type are cached in the page cache. Returning, on a node double
 * click or through returnData, rebuilds the tree from that cache, so afterCreateNewData must have
 * filled it first. In single mode the focused node's data also yields Name, Key, _Type_, ShowStyle
 * and SeqColumnType entries.
 */
package kd.bos.designer.property;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.metadata.dao.EntityMetadataUtil;

/**
 * 列表字段选择框，可多选
 *
 */
public class ListFieldIdPlugin extends AbstractPropertyPlugin implements TreeNodeClickListener {
    /**
     * 是否需要基础资料字段
     */
    private static final String IS_NEED_BASE_DATA = "isNeedBaseData";
    /**
     * 是否需要处理序列号(默认处理)
     */
    private static final String IS_NEED_SEQ = "isNeedSeq";

    /**
     * 复选时选中的字段
     */
    private static final String CHECKED_FIELDS = "checkedFields";

    private static final String REGEX = ",";

    private static final String BILL_LIST_AP = "BillListAp";

    private static final String ID = "id";

    private static final String ORG_VALUE = "orgValue";

    private static final String TYPE = "Type";

    private static final String CARD = "Card";

    private static final String SEQ_TYPE = "SeqType";

    private static final String FIELD_TYPES = "fieldTypes";

    private static final String FIELDTREE = "fieldtree";

    private static final String ITEMS2 = "Items";

    private static final String TYPE2 = "_Type_";

    private static final String ITEM_ID = "itemId";

    private static final String IS_MULTI = "isMulti";

    private static final String FIELD_TREE = "FieldTree";

    private static final String META_TYPE = "metaType";

    private static final String PROPERTY_NAME = "propertyName";

    private static final String VALUE = "value";

    private static final String SHOW_STYLE = "ShowStyle";

    private static final String ALIAS = "alias";

    private static final String NAME = "Name";

    private static final String KEY = "Key";

    @Override
    public void initialize() {
        super.initialize();
        // The listener is registered here so node double clicks reach treeNodeDoubleClick, which
        // returns the data and closes the form.
        TreeView treeView = this.getControl(FIELDTREE);
        // 注册TreeNodeClick监听者
        treeView.addTreeNodeClickListener(this);

    }

    /**
     * 过滤字段
     *
     */
    private List<Map<String, Object>> filterItems(List<Map<String, Object>> items, List<String> fieldTypes, boolean isNeedBaseData) {
        // Recursively flattens the item tree: items of Type Entity are not kept themselves, only
        // their matching descendants. A non-entity item is dropped if it is base data and base
        // data is not wanted, and otherwise kept only when fieldTypes contains its lowercased
        // DataType. With an empty fieldTypes nothing is kept, which is why filterFields ignores
        // the result in that case. Example: fieldTypes [text] and an Entity holding a Text field
        // and an Integer field yield just the Text field.
        List<Map<String, Object>> newItems = new ArrayList<>(10);
        for (Map<String, Object> item : items) {
            if (item.get(TYPE) != null && "Entity".equalsIgnoreCase(item.get(TYPE).toString())) {
                newItems.addAll(filterItems((List<Map<String, Object>>) item.get(ITEMS2), fieldTypes, isNeedBaseData));
            } else {
                boolean isBaseData = false;
                if (item.get("IsBaseData") != null) {
                    isBaseData = (Boolean) item.get("IsBaseData");
                }
                if (!isNeedBaseData && isBaseData) {
                    continue;
                }
                // A missing DataType becomes the empty string, so it matches only if an empty type
                // string was passed in fieldTypes.
                String dataType = "";
                if (item.get("DataType") != null) {
                    dataType = item.get("DataType").toString();
                }
                if (!fieldTypes.isEmpty()) {
                    if (fieldTypes.contains(dataType.toLowerCase())) {
                        newItems.add(item);
                    }
                }
            }
        }
        return newItems;
    }

    private void filterFields(Map<String, Object> fields) {
        // Reads fieldTypes and isNeedBaseData from the form's custom parameters and replaces the
        // Items list of fields in place. A replaced list is flat, because filterItems drops the
        // entity grouping.
        List<Map<String, Object>> items = (List<Map<String, Object>>) fields.get(ITEMS2);
        List<String> fieldTypes = new ArrayList<>(10);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (customParams.get(FIELD_TYPES) != null) {
            fieldTypes = (List<String>) customParams.get(FIELD_TYPES);
        }
        // Types are lowercased here because filterItems compares them with the lowercased DataType
        // of each item.
        List<String> lowerCaseFieldTypes = new ArrayList<>(10);
        for (String fieldType : fieldTypes) {
            lowerCaseFieldTypes.add(fieldType.toLowerCase());
        }
        //是否需要过滤基础资料
        //默认为true，只有查询条件的时候传false
        boolean isNeedBaseData = true;
        if (customParams.get(IS_NEED_BASE_DATA) != null) {
            isNeedBaseData = (Boolean) customParams.get(IS_NEED_BASE_DATA);
        }
        List<Map<String, Object>> newItems = filterItems(items, lowerCaseFieldTypes, isNeedBaseData);
        // 配置可查找字段之类，如果配的fields没有，不做过滤
        if (!fieldTypes.isEmpty()) {
            fields.put(ITEMS2, newItems);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The context parameter is read as a list of item lists. Index 0 holds the designer items.
        // The first entry at index 1 supplies the _Type_ of the component being edited, and
        // BaseEntityId for the base-data filter column types.
        List<List<Map<String, Object>>> contextList = (List<List<Map<String, Object>>>) this.getView().getFormShowParameter().getCustomParams().get("context");
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();

        //是否需要忽略序列号
        //默认为true，传入为false的时候，忽略
        boolean isNeedSeq = true;
        // Only an explicit false turns sequence handling off; a missing value keeps true.
        if (customParams.get(IS_NEED_SEQ) != null) {
            if (!(Boolean) customParams.get(IS_NEED_SEQ)) {
                isNeedSeq = false;
            }
        }

        if (contextList != null) {
            List<Map<String, Object>> items = contextList.get(0);
            // 组件的类型（区分详情，单据列表，树列表）
            String type = (String) customParams.get("type");
            String fieldType = (String) contextList.get(1).get(0).get("_Type_");
            // Items are indexed by Id so getEntityId can follow ParentId links without rescanning
            // the list.
            Map<String, Object> itemMap = new HashMap<>(items.size());
            for (Map<String, Object> item : items) {
                itemMap.put((String) item.get("Id"), item);
            }
            // With a non-blank type the fields come straight from the context items, and no type
            // or base-data filtering is applied.
            if (!StringUtils.isBlank(type)) {
                addFieldListToModel(EntityMetadataUtil.getFieldlist(items), fieldType);
            } else {
                String itemId = (String) customParams.get("itemId");
                if (itemId == null) {
                    // Without an itemId no tree is built and the method returns before the
                    // entityId fallback.
                    return;
                }
                String entityId;
                // Base-data filter column types name their entity directly. Other items take the
                // entity of the nearest BillListAp at or above them.
                if ("CommonBaseDataFilterColumnAp".equals(fieldType) || "SchemeBaseDataFilterColumnAp".equals(fieldType)) {
                    entityId = contextList.get(1).get(0).get("BaseEntityId").toString();
                } else {
                    entityId = getEntityId(itemId, itemMap);
                }
                if (entityId != null) {
                    Map<String, Object> fields = EntityMetadataUtil.getListFields(entityId, isNeedSeq);
                    filterFields(fields);
                    addFieldListToModel(fields, fieldType);
                    return;
                }
            }
        }
        // Reached when there is no context, or when the entity could not be resolved from it. The
        // fallback then uses an explicit entityId parameter, and only this path sets up
        // multi-select.
        doWithNullContextList(isNeedSeq, customParams);
    }

    /**
     * 无context时的处理
     *
     * @param isNeedSeq    是否需要序列号
     * @param customParams 参数
     */
    private void doWithNullContextList(boolean isNeedSeq, Map<String, Object> customParams) {
        // Builds the tree from the entityId custom parameter when present, passing a null field
        // type. Then, if isMulti is true, it switches the tree to multi-select and checks every
        // node named in checkedFields.
        String entityId;
        entityId = (String) customParams.get("entityId");
        if (entityId != null) {
            Map<String, Object> fields = EntityMetadataUtil.getListFields(entityId, isNeedSeq);
            this.filterFields(fields);
            addFieldListToModel(fields, null);
        }
        if (customParams.get(IS_MULTI) != null && (Boolean) customParams.get(IS_MULTI)) {
            TreeView treeView = this.getControl(FIELDTREE);
            // 调用setMulti(),参数设置为true
            treeView.setMulti(true);
            // 将新树节点属性模型添加到树中，设置新树节点为勾选状态
            if (customParams.get(CHECKED_FIELDS) == null) {
                return;
            }
            String checkFields = customParams.get(CHECKED_FIELDS).toString();
            // checkedFields is split on commas, the same separator returnData uses to join
            // selected ids. For example, "a,b" checks nodes a and b, so a previously returned
            // value restores the same checks.
            String[] checkFieldArray = checkFields.split(REGEX);
            for (String checkField : checkFieldArray) {
                treeView.checkNode(new TreeNode(entityId, checkField, checkField));
            }
        }
    }

    private void addFieldListToModel(Map<String, Object> fields, String fieldType) {
        // Parses the nested field map into a tree using the Id, Name and Items keys, with an empty
        // root text, and opens the root. The serialized tree and the field type are cached because
        // returnData and postReturnData, which run in later events, rebuild the tree from the
        // cache to find node data.
        TreeNode root = TreeNode.Parse("", fields, "Id", NAME, "Items");
        root.setIsOpened(true);
        TreeView treeView = this.getControl(FIELDTREE);
        treeView.addNode(root);
        this.getPageCache().put(FIELD_TREE, SerializationUtils.toJsonString(root));
        this.getPageCache().put("FieldType", fieldType);
    }

    private String getEntityId(String id, Map<String, Object> itemMap) {
        // Walks up ParentId links until it meets an item whose _Type_ is BillListAp and returns
        // that item's EntityId. It returns null if an id is unknown or an item has no ParentId.
        // Example: a column whose parent is a BillListAp with EntityId e returns e; a deeper
        // column recurses from its parent.
        Map<String, Object> item = (Map<String, Object>) itemMap.get(id);
        if (item == null) {
            return null;
        }
        if (BILL_LIST_AP.equals(item.get(TYPE2))) {
            return (String) item.get("EntityId");
        }
        String parentId = (String) item.get("ParentId");
        if (parentId == null) {
            return null;
        }
        Map<String, Object> parentItem = (Map<String, Object>) itemMap.get(parentId);
        if (parentItem == null) {
            return null;
        }
        if (BILL_LIST_AP.equals(parentItem.get(TYPE2))) {
            return (String) parentItem.get("EntityId");
        }
        return getEntityId((String) parentItem.get("Id"), itemMap);
    }

    private Map<String, Object> getReturnPara(String nodeValue) {
        // Each returned entry echoes itemId, metaType and propertyName from the caller's custom
        // parameters, so the parent knows which property of which item to set to value.
        Map<String, Object> para = new HashMap<>(4);
        para.put(ITEM_ID, this.getView().getFormShowParameter().getCustomParams().get(ITEM_ID));
        para.put(META_TYPE, this.getView().getFormShowParameter().getCustomParams().get(META_TYPE));
        para.put(PROPERTY_NAME, this.getView().getFormShowParameter().getCustomParams().get(PROPERTY_NAME));
        para.put(VALUE, nodeValue);
        return para;
    }

    @Override
    protected void returnData() {
        TreeView treeView = this.getControl(FIELDTREE);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Map<String, Object> para;
        List<Map<String, Object>> paras = new ArrayList<>();
        // In multi-select mode the result is one entry whose value is the comma-joined ids of all
        // selected nodes except the root.
        if (customParams.get(IS_MULTI) != null && (Boolean) customParams.get(IS_MULTI)) {
            TreeView.TreeState treeState = treeView.getTreeState();
            // The root is rebuilt from the page cache only to learn its id, which must not be
            // returned as a field.
            TreeNode root = SerializationUtils.fromJsonString(getPageCache().get(FIELD_TREE), TreeNode.class);
            List<String> selectedNodeIds = new ArrayList<>(10);
            for (String selectedNodeId : treeState.getSelectedNodeId()) {
                if (selectedNodeId.equalsIgnoreCase(root.getId())) {
                    continue;
                }
                selectedNodeIds.add(selectedNodeId);
            }
            para = getReturnPara(String.join(REGEX, selectedNodeIds));
            paras.add(para);
            getView().returnDataToParent(paras);
            getView().close();
        } else {
            Map<String, Object> focusNode = treeView.getTreeState().getFocusNode();
            if (focusNode != null) {
                // A focused node whose parentid is empty is the root, so nothing is returned and
                // the form stays open.
                if ("".equals(focusNode.get("parentid"))) {
                    return;
                }
            }
            if (focusNode != null && focusNode.containsKey(ID)) {
                postReturnData(customParams, paras, focusNode);
            } else {
                // With no focused node, or one without an id, an empty list is returned and the
                // form closes.
                this.getView().returnDataToParent(paras);
                this.getView().close();
            }
        }
    }

    private void postReturnData(Map<String, Object> customParams, List<Map<String, Object>> paras, Map<String, Object> focusNode) {
        // Adds the entry for the chosen field id. If orgValue is true, only that entry is
        // returned. Otherwise the node is looked up in the cached tree, and entries for Name, Key,
        // _Type_, ShowStyle and SeqColumnType are added from the node's data where present. All
        // entries are returned together in one list.
        Map<String, Object> para;
        para = getReturnPara(focusNode.get(ID).toString());
        paras.add(para);
        if (customParams.get(ORG_VALUE) != null && customParams.get(ORG_VALUE) instanceof Boolean) {
            if ((Boolean) customParams.get(ORG_VALUE)) {
                this.getView().returnDataToParent(paras);
                this.getView().close();
                return;
            }
        }
        String fieldType = this.getPageCache().get("FieldType");
        TreeNode root = SerializationUtils.fromJsonString(this.getPageCache().get(FIELD_TREE), TreeNode.class);
        // Looks up the focused id in the cached tree to get the field's metadata map.
        TreeNode node = root.getTreeNode((String) focusNode.get(ID), 1 << 4);
        Map<String, Object> data = (Map<String, Object>) node.getData();
        if (data != null) {
            // The Name and Key entries both carry the field Id as alias.
            Map<String, Object> namePara = new HashMap<>(10);
            namePara.put(ITEM_ID, this.getView().getFormShowParameter().getCustomParams().get(ITEM_ID));
            namePara.put(META_TYPE, this.getView().getFormShowParameter().getCustomParams().get(META_TYPE));
            namePara.put(PROPERTY_NAME, NAME);
            namePara.put(VALUE, data.get(NAME));
            namePara.put(ALIAS, data.get("Id"));
            paras.add(namePara);

            Map<String, Object> keyPara = new HashMap<>(10);
            keyPara.put(ITEM_ID, this.getView().getFormShowParameter().getCustomParams().get(ITEM_ID));
            keyPara.put(META_TYPE, this.getView().getFormShowParameter().getCustomParams().get(META_TYPE));
            keyPara.put(PROPERTY_NAME, KEY);
            keyPara.put(VALUE, data.get("Id"));
            keyPara.put(ALIAS, data.get("Id"));
            paras.add(keyPara);
        }

        if (data != null && data.containsKey(TYPE)) {
            para = new HashMap<>(4);
            para.put(ITEM_ID, this.getView().getFormShowParameter().getCustomParams().get(ITEM_ID));
            para.put(META_TYPE, this.getView().getFormShowParameter().getCustomParams().get(META_TYPE));
            para.put(PROPERTY_NAME, TYPE2);
            // When the cached component type starts with Card, the returned type keeps that
            // prefix. For example, a data Type of TextField gives CardTextField; otherwise the
            // data's Type is returned as is.
            if (fieldType != null && fieldType.startsWith(CARD)) {
                fieldType = CARD + data.get(TYPE);
            } else {
                fieldType = (String) data.get(TYPE);
            }

            para.put(VALUE, fieldType);
            paras.add(para);
        }

        if (data != null && data.containsKey(SHOW_STYLE)) {
            para = new HashMap<>(4);
            para.put(ITEM_ID, this.getView().getFormShowParameter().getCustomParams().get(ITEM_ID));
            para.put(META_TYPE, this.getView().getFormShowParameter().getCustomParams().get(META_TYPE));
            para.put(PROPERTY_NAME, SHOW_STYLE);
            para.put(VALUE, data.get(SHOW_STYLE));
            paras.add(para);
        }
        if (data != null && data.containsKey(SEQ_TYPE)) {
            para = new HashMap<>(4);
            para.put(ITEM_ID, this.getView().getFormShowParameter().getCustomParams().get(ITEM_ID));
            para.put(META_TYPE, this.getView().getFormShowParameter().getCustomParams().get(META_TYPE));
            // The field's SeqType is returned under the property name SeqColumnType.
            para.put(PROPERTY_NAME, "SeqColumnType");
            para.put(VALUE, data.get(SEQ_TYPE));
            paras.add(para);
        }

        this.getView().returnDataToParent(paras);
        this.getView().close();
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {

    }

    @Override
    public void treeNodeDoubleClick(TreeNodeEvent evt) {
        // A double click on a field node returns it and closes the form, through the same path as
        // returnData.
        this.returnData();
    }
}
