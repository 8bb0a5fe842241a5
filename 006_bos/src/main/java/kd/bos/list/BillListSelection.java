/*
 * Builds ListSelectedRow objects for a bill list, either from the raw row arrays the grid sends in
 * its state or from entity data loaded by primary key. getPkFields turns cachedListFields into key
 * fields, lookupClientReturnCols maps key names to positions in each client row, and
 * getSelectedRow reads each row by those positions and converts keys with convertPkValue.
 * setCachedListFields and setCachedListKeyFields must be called first, since these steps iterate
 * both caches. The current page result is built once and then kept in currentPageSelectedRows.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.LongProp;
import kd.bos.form.control.AbstractGrid;

/**
 * <p>
 * 列表单据选择类
 * 
 */
public class BillListSelection {
    /** 编码-标识 */
    private static final String NUMBER = "number";

    /** 主组织-标识 */
    private static final String MAIN_ORG_ID = "mainOrgId";

    /** 单据主键-标识 */
    private static final String PRIMARY_KEY_VALUE = "primaryKeyValue";

    /** 单据编号-标识 */
    private static final String BILL_NO = "billNo";

    /** 子分录主键值 */
    private static final String SUB_ENTRY_PRIMARY_KEY_VALUE = "subEntryPrimaryKeyValue";

    /** 分录主键值 */
    private static final String ENTRY_PRIMARY_KEY_VALUE = "entryPrimaryKeyValue";

    /** 单据状态-标识 */
    private static final String BILL_STATUS = "billStatus";

    /** 单据列表 */
    BillList billList;

    /** 列表字段集合 */
    List<String> cachedListFields;

    /** 列表选择唯一标识集合 */
    Map<String, String> cachedKeyFieldsMap;

    /** 当前页选中单据行 */
    ListSelectedRowCollection currentPageSelectedRows;

    public BillList getBillList() {
        return billList;
    }

    public void setBillList(BillList billList) {
        this.billList = billList;
    }

    /**
     * Only billList is set here; the two caches must be supplied through the package setters
     * before rows are read.
     */
    public BillListSelection(BillList billList) {
        this.billList = billList;
    }

    private IDataModel getModel() {
        return this.billList.getModel();
    }

    private EntityType getEntityType() {
        return this.billList.getEntityType();
    }

    private AbstractGrid.GridState getEntryState() {
        return this.billList.getEntryState();
    }

    void setCachedListFields(List<String> cachedListFields) {
        this.cachedListFields = cachedListFields;
    }

    void setCachedListKeyFields(Map<String, String> cachedKeyFieldsMap) {
        this.cachedKeyFieldsMap = cachedKeyFieldsMap;
    }

    /**
     * 单据是否存在
     * 
     * @param listSelectedRows
     *            集合
     * @param findListSelectedRow
     *            需要查看的单据
     * @return True/False
     */
    boolean isBillExist(ListSelectedRowCollection listSelectedRows, ListSelectedRow findListSelectedRow) {
        // Two rows match only when both the bill key and the query-entity key are equal;
        // Objects.equals treats two nulls as equal, so rows without a query key match on the bill
        // key alone.
        for (ListSelectedRow listSelectedRow : listSelectedRows) {
            if (Objects.equals(listSelectedRow.getPrimaryKeyValue(), findListSelectedRow.getPrimaryKeyValue())
                    && Objects.equals(listSelectedRow.getQueryEntityPrimayKeyValue(),
                            findListSelectedRow.getQueryEntityPrimayKeyValue())) {
                return true;
            }
        }

        return false;
    }

    /**
     * 载入单据信息
     * 
     * @param listSelectedRowCollection
     *            选择集合
     * @return Map<PkValue, DynamicObject>
     */
    Map<Object, DynamicObject> getAllSelectedRowsData(ListSelectedRowCollection listSelectedRowCollection) {
        IDataModel model = getModel();
        Map<Object, DynamicObject> selectedRowCollectionData = null;

        // An empty collection returns null rather than an empty map, so callers must check for
        // null.
        if (!listSelectedRowCollection.isEmpty()) {
            List<Object> pkObjects = new ArrayList<>();

            for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
                pkObjects.add(listSelectedRow.getPrimaryKeyValue());
            }

            // All selected bills are loaded in one batch call, and the result is keyed by primary
            // key value.
            selectedRowCollectionData =
                model.loadReferenceDataBatch(this.getEntityType(), pkObjects.toArray(new Object[0]));
        }

        return selectedRowCollectionData;
    }

    /**
     * 载入单据选择
     * 
     * @param listSelectedRowCollection
     *            列表选择数据集
     */
    void loadListSelectedRowCollection(ListSelectedRowCollection listSelectedRowCollection) {
        IDataModel model = getModel();

        // An empty collection leaves every row unchanged.
        if (!listSelectedRowCollection.isEmpty()) {
            List<Object> pkObjects = new ArrayList<>();
            Map<Object, ListSelectedRow> selectedRowMap = new HashMap<>();

            // 初始列表参数
            for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
                pkObjects.add(listSelectedRow.getPrimaryKeyValue());
                // If two rows share a primary key, only the last one stays in the map and receives
                // the loaded values.
                selectedRowMap.put(listSelectedRow.getPrimaryKeyValue(), listSelectedRow);
            }

            // 单据数据查询
            Map<Object, DynamicObject> selectedRowCollectionData =
                model.loadReferenceDataBatch(this.getEntityType(), pkObjects.toArray(new Object[0]));

            // 返回二次赋值
            Map<String, String> keyMap = EntityTypeUtil.getKeyFields((MainEntityType)this.getEntityType());
            // Each loaded bill is matched back to its row by key; the lowercase key names here
            // come from EntityTypeUtil.getKeyFields, unlike the camel-case names used for client
            // columns.
            for (Map.Entry<Object, DynamicObject> entry : selectedRowCollectionData.entrySet()) {
                Object pkValue = entry.getKey();
                Object rowData = entry.getValue();

                ListSelectedRow row = selectedRowMap.get(pkValue);
                // Each key field is copied only when the entity defines it and the loaded value is
                // non-null.
                if (keyMap.containsKey(NUMBER)) {
                    IDataEntityProperty dataEntityProperty = this.getEntityType().findProperty(keyMap.get(NUMBER));
                    Object value = dataEntityProperty.getValueFast(rowData);
                    if (value != null) {
                        row.setNumber(value.toString());
                    }
                }

                if (keyMap.containsKey("name")) {
                    IDataEntityProperty dataEntityProperty = this.getEntityType().findProperty(keyMap.get("name"));
                    Object value = dataEntityProperty.getValueFast(rowData);
                    if (value != null) {
                        row.setName(value.toString());
                    }
                }

                if (keyMap.containsKey("billno")) {
                    IDataEntityProperty dataEntityProperty = this.getEntityType().findProperty(keyMap.get("billno"));
                    Object value = dataEntityProperty.getValueFast(rowData);
                    if (value != null) {
                        row.setBillNo(value.toString());
                    }
                }

                if (keyMap.containsKey("billstatus")) {
                    IDataEntityProperty dataEntityProperty = this.getEntityType().findProperty(keyMap.get("billstatus"));
                    Object value = dataEntityProperty.getValueFast(rowData);
                    if (value != null) {
                        row.setBillStatus(value.toString());
                    }
                }

                if (keyMap.containsKey(MAIN_ORG_ID)) {
                    String orgFieldName = keyMap.get(MAIN_ORG_ID);
                    // The org key names a path, and only the part before the first dot is looked
                    // up, e.g. "org.id" gives "org", whose value is the referenced org object.
                    IDataEntityProperty dataEntityProperty =
                        this.getEntityType().findProperty(orgFieldName.split("\\" + ".")[0]);
                    DynamicObject value = (DynamicObject)dataEntityProperty.getValueFast(rowData);
                    if (value != null) {
                        IDataEntityType dataEntityType = value.getDynamicObjectType();
                        // The org id is read from the referenced object's own primary key property
                        // and parsed as a long.
                        row.setMainOrgId(Long.parseLong(dataEntityType.getPrimaryKey().getValueFast(value).toString()));
                    }
                }

                // For bill entities the bill type property is found through keyMap using the
                // entity's bill type name.
                if ((this.getEntityType()) instanceof BillEntityType) {
                    BillEntityType billDt = (BillEntityType)(this.getEntityType());
                    String billTypeKey = billDt.getBillType();
                    IDataEntityProperty dataEntityProperty = this.getEntityType().findProperty(keyMap.get(billTypeKey));
                    Object value = dataEntityProperty.getValueFast(rowData);
                    if (value != null) {
                        row.setBillTypeID(Long.parseLong(value.toString()));
                    }
                }
            }
        }
    }

    /**
     * For query entities each key field takes its own position, e.g. three key fields map to 0, 1
     * and 2, and nothing else is added. Otherwise up to the first three positions hold the
     * primary, entry and sub-entry key, and the cached key field names follow from position size
     * onward; with two key fields and keys number and billNo, these take 2 and 3 in the map's
     * iteration order.
     */
    private Map<String, Integer> lookupClientReturnCols(final MainEntityType entityType, List<ListField> pkFields) {
        Map<String, Integer> map = new HashMap<>();

        int i;
        int size = pkFields.size();
        if (entityType instanceof QueryEntityType) {
            i = 0;
            for (ListField pkField : pkFields)
                map.put(pkField.getKey(), i++);
        } else {
            if (size > 0) {
                map.put(PRIMARY_KEY_VALUE, 0);
            }
            if (size > 1) {
                map.put(ENTRY_PRIMARY_KEY_VALUE, 1);
            }
            if (size > 2) {
                map.put(SUB_ENTRY_PRIMARY_KEY_VALUE, 2);
            }

            i = size;

            for (String key : cachedKeyFieldsMap.keySet()) {
                map.put(key, i++);
            }

        }
        return map;
    }

    Object convertPkValue(ListField pkField, Object value) {
        // Only Long key columns are converted; other values pass through unchanged. A Long passes
        // as is, blank input or the text "null" gives 0, and other text is parsed, e.g. "1001"
        // gives 1001L; text that is not a whole number throws NumberFormatException.
        if (pkField.getSrcFieldProp() instanceof LongProp) {
            if (value instanceof Long) {
                return value;
            }
            if (StringUtils.isNotBlank(value)) {
                if (StringUtils.equals("null", value.toString())) {
                    return Long.valueOf(0);
                }
                return Long.parseLong(value.toString());
            }
            return Long.valueOf(0);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private ListSelectedRow getSelectedRow(final Object listRow, final AbstractGrid.GridState state, int rowKey, List<ListField> pkFields,
        Map<String, Integer> keyFields) {
        // Each client row is a list of column values ordered as lookupClientReturnCols describes.
        List<Object> list = (List<Object>)listRow;
        ListField pkField;
        Object pkValue = null;
        Object queryEntityPrimayKeyValue = null;
        // For query entities the bill key comes from the key field of the edited entity, falling
        // back to the first key field, while the first key field always supplies the query entity
        // key.
        if ((this.getEntityType()) instanceof QueryEntityType) {
            QueryEntityType qet = (QueryEntityType)(this.getEntityType());
            String editEntityName = qet.getEditEntityAliasName();
            pkField = null;
            for (ListField lf : pkFields) {
                if (editEntityName.equals(lf.getEntityName())) {
                    pkField = lf;
                    break;
                }
            }
            if (pkField == null) {
                pkField = pkFields.get(0);
            }
            Object value = list.get(keyFields.get(pkField.getKey()));
            pkValue = convertPkValue(pkField, value);
            Object mainEntitykeyValue = list.get(keyFields.get(pkFields.get(0).getKey()));
            queryEntityPrimayKeyValue = convertPkValue(pkFields.get(0), mainEntitykeyValue);
        } else {
            // Without a primaryKeyValue column the row is built with a null key.
            pkField = pkFields.get(0);
            if (keyFields.containsKey(PRIMARY_KEY_VALUE)) {
                Object value = list.get(keyFields.get(PRIMARY_KEY_VALUE));
                pkValue = convertPkValue(pkField, value);
            }
        }
        // The second argument records whether the key column is a Long property.
        ListSelectedRow row = new ListSelectedRow(pkValue, Boolean.valueOf(pkField.getSrcFieldProp() instanceof LongProp));
        if ((this.getEntityType()) instanceof QueryEntityType) {
            row.setQueryEntityPrimayKeyValue(queryEntityPrimayKeyValue);
        }
        // Entry and sub-entry keys use the second and third key fields and also record the name of
        // the entity that owns each field.
        if (keyFields.containsKey(ENTRY_PRIMARY_KEY_VALUE)) {
            pkField = pkFields.get(1);
            Object value = list.get(keyFields.get(ENTRY_PRIMARY_KEY_VALUE));
            Object newValue = convertPkValue(pkField, value);
            row.setEntryPrimaryKeyValue(newValue);
            row.setEntryEntityKey(pkField.getSrcFieldProp().getParent().getName());
        }
        if (keyFields.containsKey(SUB_ENTRY_PRIMARY_KEY_VALUE)) {
            pkField = pkFields.get(2);
            Object value = list.get(keyFields.get(SUB_ENTRY_PRIMARY_KEY_VALUE));
            Object newValue = convertPkValue(pkField, value);
            row.setSubEntryPrimaryKeyValue(newValue);
            row.setSubEntryEntityKey(pkField.getSrcFieldProp().getParent().getName());
        }
        // Number, name, bill number and status are copied as text only when their columns exist
        // and hold non-null values.
        if (keyFields.containsKey(NUMBER) && list.get(keyFields.get(NUMBER)) != null) {
            row.setNumber(list.get(keyFields.get(NUMBER)).toString());
        }
        if (keyFields.containsKey("name") && list.get(keyFields.get("name")) != null) {
            row.setName(list.get(keyFields.get("name")).toString());
        }

        if (keyFields.containsKey(BILL_NO) && list.get(keyFields.get(BILL_NO)) != null) {
            row.setBillNo(list.get(keyFields.get(BILL_NO)).toString());
        }

        if (keyFields.containsKey(BILL_STATUS) && list.get(keyFields.get(BILL_STATUS)) != null) {
            row.setBillStatus(list.get(keyFields.get(BILL_STATUS)).toString());
        }

        // The main org id is set only when the value is present and passes checkIsNumric.
        if (keyFields.containsKey(MAIN_ORG_ID) && list.get(keyFields.get(MAIN_ORG_ID)) != null
            && checkIsNumric(list.get(keyFields.get(MAIN_ORG_ID)).toString())) {
            row.setMainOrgId(Long.parseLong(list.get(keyFields.get(MAIN_ORG_ID)).toString()));
        }

        if ((this.getEntityType()) instanceof BillEntityType) {
            BillEntityType billDt = (BillEntityType)(this.getEntityType());
            String billTypeKey = billDt.getBillType();
            // The bill type column is named after the bill type field plus "_id", and the id is
            // set only when that column was mapped and holds a value.
            Integer billTypeIdx = keyFields.get(billTypeKey + "_id");
            if (StringUtils.isNotBlank(billDt.getBillType()) && billTypeIdx != null) {
                Object value = list.get(billTypeIdx);
                if (value != null) {
                    row.setBillTypeID(Long.parseLong(value.toString()));
                }
            }
        }

        // The row key is the grid's selected row index, and the page index ties the row to the
        // page it came from.
        row.setRowKey(rowKey);
        row.setPageIndex(state.getCurrentPageIndex());
        return row;
    }

    private boolean checkIsNumric(String str) {
        // Accepts text such as "100" or "-5", while "abc" does not match.
        return str.matches("-?[0-9]+.?[0-9]*");
    }

    private List<ListField> getPkFields() {
        MainEntityType entityType = (MainEntityType)(this.getEntityType());
        List<ListField> listFields = new ArrayList<>(10);
        // Blank names are skipped; the rest become ListFields named after themselves and are
        // passed with the entity type to EntityTypeUtil.getValidPkFields.
        for (String cachedListField : cachedListFields) {
            if (StringUtils.isBlank(cachedListField)) {
                continue;
            }

            ListField listField = new ListField(cachedListField);
            listField.setFieldName(cachedListField);
            listFields.add(listField);

        }
        return EntityTypeUtil.getValidPkFields(entityType, listFields);
    }

    /**
     * 获取当前页选择的列表
     * 
     * @return ListSelectedRowCollection列表行
     */
    @SuppressWarnings("unchecked")
    ListSelectedRowCollection getCurrentPageSelectedRows() {
        // The collection built on the first call is reused by every later call.
        if (this.currentPageSelectedRows != null) {
            return this.currentPageSelectedRows;
        }

        this.currentPageSelectedRows = new ListSelectedRowCollection();
        AbstractGrid.GridState state = this.getEntryState();
        List<ListField> pkFields = this.getPkFields();
        Map<String, Integer> keyFields = this.lookupClientReturnCols((MainEntityType)(this.getEntityType()), pkFields);
        // When the state has no selDatas, the empty collection is cached and returned.
        if (state.get("selDatas") != null) {
            List<Object> listRows = (List<Object>)state.get("selDatas");
            int[] selectdRows = state.getSelectedRows();
            int i = 0;
            for (Object listRow : listRows) {

                // Rows in selDatas are paired by position with indexes from getSelectedRows, and
                // rows beyond the index array are ignored, e.g. three rows with two indexes yield
                // two entries.
                if (i >= selectdRows.length) {
                    break;
                }

                this.currentPageSelectedRows.add(this.getSelectedRow(listRow, state, selectdRows[i++], pkFields, keyFields));
            }
        }

        return this.currentPageSelectedRows;
    }

    ListSelectedRow getFocusRow() {
        AbstractGrid.GridState state = this.getEntryState();
        List<ListField> pkFields = this.getPkFields();
        Map<String, Integer> keyFields = this.lookupClientReturnCols((MainEntityType)(this.getEntityType()), pkFields);
        // Returns null when the state carries no rowData; otherwise the focused row index becomes
        // the row key.
        if (state.get("rowData") != null) {
            @SuppressWarnings("unchecked")
            List<Object> rowadata = (List<Object>)state.get("rowData");
            return this.getSelectedRow(rowadata, state, state.getFocusRow(), pkFields, keyFields);
        }
        return null;
    }

}
