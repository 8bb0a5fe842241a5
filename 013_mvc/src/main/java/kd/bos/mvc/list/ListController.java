/*
 * Connects a list form's view to Qing analysis. getQingColumns and createQingMeta describe entries
 * and columns as a QingMeta. getQingData pages rows into QingData. getQingQueryContext collects
 * select fields and filters for a Qing query. The controller also routes close callbacks,
 * registers listeners once, and indexes BillList column controls before posted data reaches
 * FormController. Most methods cast getView() to AbstractListView, so the view must be that type,
 * and the Qing paths rebuild the view's Qing items on each call through getQingListFields.
 */
package kd.bos.mvc.list;

import java.sql.Types;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.IRegisterFlexPropertyListener;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.RegisterFlexPropertyArgs;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.qing.EntryEntity;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.FlexField;
import kd.bos.entity.qing.QingData;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.entity.qing.QingMeta;
import kd.bos.entity.qing.QingQueryContext;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.CloseCallBackWraper;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.QingCachedListFormParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.QingView;
import kd.bos.list.ViewCommonUtil;
import kd.bos.list.events.BillClosedCallBackEvent;
import kd.bos.list.plugin.AbstractListViewPluginProxy;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.mvc.form.FormController;
import kd.bos.orm.query.QFilter;

/**
 * Most methods here only cast the view and delegate; the Qing methods do their own column and
 * field resolution on top of that.
 */
public class ListController extends FormController {

    /**
     * Suffix appended to a flex field's full name so it addresses the value sub-property, both in
     * Qing columns and in select fields.
     */
    private static final String VALUE = ".value";

    public ListController(IFormView view) {
        super(view);
    }

    public void viewChanged(String viewName) {

    }

    @Override
    public void formClosedCallBack(CloseCallBackWraper closeCallBackWraper) {
        // initialContext runs before any plugin or callback sees the close event.
        AbstractListView abstractListView = (AbstractListView) getView();
        abstractListView.initialContext();
        // For a bill view, the plugin event fires and then the normal callback dispatch below
        // still runs, so both happen.
        if (closeCallBackWraper.isBillView()) {
            // notify list plugins that a bill opened from this list was closed
            AbstractListViewPluginProxy proxy = (AbstractListViewPluginProxy) view.getService(FormViewPluginProxy.class);
            CloseCallBack closeCallBack = closeCallBackWraper.getCloseCallBack();
            Object pkId = closeCallBackWraper.getPkId();
            BillClosedCallBackEvent e = new BillClosedCallBackEvent(this, closeCallBack, pkId);
            proxy.fireBillClosedCallBack(e);
        }

        CloseCallBack closeCallBack = closeCallBackWraper.getCloseCallBack();
        // the view itself is the callback target: handle it directly
        if (getView().getClass().getName().equals(closeCallBack.getClassName())){
            ICloseCallBack iCloseCallBack = (ICloseCallBack) getView();
            iCloseCallBack.closedCallBack(new ClosedCallBackEvent(this, closeCallBack.getActionId(), closeCallBackWraper.getReturnData()));
        }else {
            super.formClosedCallBack(closeCallBackWraper);
        }

    }

    /**
     * Takes the IListColumn controls of the cached Qing view and resolves them against the entity
     * and its entries. It then narrows the entries to those the resolved columns use, so the meta
     * lists no unused entries.
     */
    public QingMeta getQingColumns() {
        QingView qingView = this.getQingView();
        List<IListColumn> listColumns = new ArrayList<>();
        for (Control control : qingView.getItems()) {
            if (control instanceof IListColumn) {
                listColumns.add((IListColumn) control);
            }
        }
        AbstractListView abstractListView = (AbstractListView) this.getView();
        MainEntityType entityType = (MainEntityType) abstractListView.getListModel().getDataEntityType();
        List<EntryEntityDto> entryEntityDtos = EntityTypeUtil.getEntryEntities(entityType);

        listColumns = ViewCommonUtil.getEntityFields(entityType, listColumns, abstractListView.getEntryEntity(), entryEntityDtos);

        // keep only the entries that are referenced by the list columns
        entryEntityDtos = ViewCommonUtil.getValidEntryListByListColumn(entityType, listColumns);

        return this.createQingMeta(entryEntityDtos, listColumns, entityType);
    }

    /**
     * Maps a column to a Qing field. Numeric SQL types give Number, DATE and TIMESTAMP give
     * DateTime, and every other type, including non-simple properties, gives String. For example,
     * DECIMAL becomes Number, while TIME falls to the default and becomes String.
     */
    private Field createField(IListColumn column, IDataEntityProperty fieldProp, MainEntityType entityType) {
        Field field;
        if (fieldProp instanceof FlexProp) {
            field = new FlexField();
        } else {
            field = new Field();
        }
        if (fieldProp instanceof ISimpleProperty) {
            ISimpleProperty simpleProperty = (ISimpleProperty) fieldProp;
            switch (simpleProperty.getDbType()) {
                case Types.BIGINT:
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.INTEGER:
                case Types.FLOAT:
                case Types.REAL:
                case Types.DOUBLE:
                    field.setFieldType(QingFieldType.Number.toNumber());
                    break;
                case Types.DATE:
                case Types.TIMESTAMP:
                    field.setFieldType(QingFieldType.DateTime.toNumber());
                    break;
                default:
                    field.setFieldType(QingFieldType.String.toNumber());
                    break;
            }
        } else {
            field.setFieldType(QingFieldType.String.toNumber());
        }
        // The key defaults to the list field key and is replaced only for flex fields whose
        // FilterField resolves.
        field.setKey(column.getListFieldKey());

        FilterField filterField = FilterField.create(entityType, column.getListFieldKey());
        // When FilterField.create returns null, the ORM key is left unset and the key stays the
        // list field key.
        if (filterField != null) {
            // flex fields are addressed through their ".value" sub-property
            if (fieldProp instanceof FlexProp) {
                field.setKey(filterField.getFullFieldName() + VALUE);
                field.setOrmKey(filterField.getFullFieldName() + VALUE);
            } else {
                field.setOrmKey(filterField.getFullFieldName());
            }
        }
        field.setName(column.getCaption());
        field.setEntity(column.getEntityName());
        // enumItems stays null for fields that are not combo fields. For combo items, a repeated
        // value overwrites the earlier name in the map.
        Map<String, LocaleString> enumItems = null;
        if (fieldProp instanceof ComboProp) {
            enumItems = new HashMap<>(16);
            for (ValueMapItem valueMapItem : ((ComboProp) fieldProp).getComboItems()) {
                enumItems.put(valueMapItem.getValue(), valueMapItem.getName());
            }
        } else if (fieldProp instanceof FlexProp) {
            FlexProp flexProp = (FlexProp) fieldProp;
            // This cast cannot fail, because field was built as a FlexField above whenever
            // fieldProp is a FlexProp.
            final FlexField flexField = (FlexField) field;
            // register each flex dimension as a sub-field
            flexProp.extendFlexProperties(entityType.getName() + "_" + flexProp.getName(), new IRegisterFlexPropertyListener() {
                @Override
                public void registerProperty(RegisterFlexPropertyArgs registerFlexPropertyArgs) {
                    LocaleString displayName;
                    // The type stays 0 when a base property is present; only the dimension-only
                    // case sets the String type.
                    int qingFieldType = 0;
                    if (registerFlexPropertyArgs.getBaseProp() != null) {
                        displayName = registerFlexPropertyArgs.getBaseProp().getDisplayName();
                    } else {
                        displayName = registerFlexPropertyArgs.getDimensionProp().getDisplayName();
                        qingFieldType = QingFieldType.String.toNumber();
                    }
                    Field flexTypeField = new Field();
                    flexTypeField.setKey(registerFlexPropertyArgs.getDataEntityProperty().getAlias());
                    flexTypeField.setName(displayName);
                    flexTypeField.setFieldType(qingFieldType);
                    flexField.addField(flexTypeField);
                }
            });
        }
        field.setEnumItems(enumItems);
        return field;
    }

    /**
     * Adds entries first, each with a hidden String primary key column when it has a pk field
     * name. It then adds one column per list column that resolves to a FilterField.
     */
    private QingMeta createQingMeta(List<EntryEntityDto> entryEntityDtos, List<IListColumn> listColumns, MainEntityType entityType) {

        QingMeta qingMeta = new QingMeta();

        int defaultFieldType = QingFieldType.String.toNumber();
        if (entryEntityDtos != null) {
            for (EntryEntityDto dto : entryEntityDtos) {
                EntryEntity entryEntity = new EntryEntity();
                entryEntity.setKey(dto.getKey());
                entryEntity.setName(dto.getName());
                entryEntity.setParentKey(dto.getParentKey());
                String pkFieldName = dto.getPkFieldName();
                String parentKey = dto.getParentKey();

                if (pkFieldName != null) {
                    // top-level entries: strip the entity prefix from the pk field name
                    if (parentKey == null || parentKey.isEmpty()) {
                        pkFieldName = pkFieldName.substring(pkFieldName.indexOf('.') + 1);
                    }
                    entryEntity.setPkFieldName(pkFieldName);
                    Field field = new Field();
                    field.setEntity(dto.getKey());
                    field.setOrmKey(pkFieldName);
                    field.setFieldType(defaultFieldType);
                    field.setHide(true);
                    field.setKey(pkFieldName);
                    // The caption is the entry name plus a localized suffix loaded through
                    // ResManager under key ListController_0.
                    field.setName(new LocaleString(dto.getName() + ResManager.loadKDString(".\u4e3b\u952e", "ListController_0", "bos-form-mvc", new Object[0])));
                    qingMeta.addColumn(field);
                }
                qingMeta.addEntryEntity(entryEntity);
            }
        }

        if (listColumns != null) {
            for (IListColumn column : listColumns) {
                // Columns whose key does not resolve to a FilterField are dropped. createField
                // resolves the same key again to set the ORM key.
                FilterField filterField = FilterField.create(entityType, column.getListFieldKey());
                if (filterField != null) {
                    qingMeta.addColumn(createField(column, filterField.getFieldProp(), entityType));
                }
            }
        }
        return qingMeta;
    }

    /**
     * Needs a ListShowParameter, since the bill form id selects the cached Qing view. As a side
     * effect it calls setMetadata on the view, so getQingColumns also refreshes the view's
     * metadata.
     */
    private QingView getQingView() {
        String entityId = ((ListShowParameter) this.view.getFormShowParameter()).getBillFormId();
        QingView qingView = FormMetadataCache.getListQingView(entityId);
        AbstractListView abstractListView = (AbstractListView) this.getView();
        abstractListView.setMetadata();
        return qingView;
    }

    /**
     * Goes through the protected queryData, so a subclass that overrides queryData changes what
     * getData returns.
     */
    public DynamicObjectCollection getData(int startRow, int limit) {
        QueryResult queryResult = this.queryData(startRow, limit);
        return queryResult.getCollection();
    }

    protected QueryResult queryData(int startRow, int limit) {
        AbstractListView abstractListView = (AbstractListView) this.getView();
        return abstractListView.queryData(startRow, limit);
    }

    protected QueryResult queryData(ListSelectedRowCollection listSelectedRowCollection) {
        AbstractListView abstractListView = (AbstractListView) this.getView();
        return abstractListView.queryDataBySelectedRows(listSelectedRowCollection);
    }

    /**
     * Serializes the view's current Qing filter holder into a cached form parameter.
     * restoreQingQueryFilterParameter puts a holder back on the view. The cast requires
     * createQingCachedFormParameter to return a QingCachedListFormParameter.
     */
    public String getQingQueryFilterParameter() {
        AbstractListView thisView = (AbstractListView) this.getView();
        QingCachedListFormParameter qingListShowParameter = (QingCachedListFormParameter) thisView.getFormShowParameter().createQingCachedFormParameter();
        qingListShowParameter.setQingCachedFilterHolder(thisView.getQingCachedFilterHolder());
        return qingListShowParameter.serialize();
    }

    public void restoreQingQueryFilterParameter(QingCachedListFormParameter qingCachedListFormParameter) {
        AbstractListView abstractListView = (AbstractListView) this.getView();
        abstractListView.setQingCachedFilterHolder(qingCachedListFormParameter.getQingCachedFilterHolder());
    }

    /**
     * Uses the view's own Qing view, not the metadata cache, and returns an empty list when the
     * view has none.
     */
    private List<ListField> getQingListFields() {

        AbstractListView thisView = (AbstractListView) this.getView();
        QingView qingView = thisView.getQingView();
        if (qingView == null) {
            return new ArrayList<>();
        }

        List<IListColumn> listColumns = new ArrayList<>();
        for (Control control : qingView.getItems()) {
            if (control instanceof IListColumn) {
                listColumns.add((IListColumn) control);
            }
        }
        MainEntityType entityType = (MainEntityType) thisView.getListModel().getDataEntityType();
        List<EntryEntityDto> entryEntityDtos = EntityTypeUtil.getEntryEntities(entityType);

        listColumns = ViewCommonUtil.getEntityFields(entityType, listColumns, thisView.getEntryEntity(), entryEntityDtos);
        // replace the view items with the resolved columns
        qingView.getItems().clear();
        for (IListColumn control : listColumns) {
            qingView.getItems().add((Control) control);
        }

        return qingView.getListFields();
    }

    /**
     * startRow is 1-based and must not be null, since it is unboxed in the comparison below.
     */
    public QingData getQingData(Integer startRow, Integer limit) {
        AbstractListView thisView = (AbstractListView) this.getView();
        IListModel listModel = thisView.getListModel();
        // The model's filter and fields are set before the query so the rows match the current
        // list filter and Qing columns.
        listModel.setFilterParameter(thisView.getBillListFilterParameter());
        listModel.setListFields(this.getQingListFields());
        String cacheId = this.getView().getPageId();
        // Fixed control key; the row cache is addressed by page id together with this key.
        String controlKey = "billlistap_forQing";
        if (startRow == 1) {
            // first page: drop any cached rows from a previous query
            PageRowCacheUtils.clearPageRowcache(cacheId, controlKey);
        }
        // The page id and control key are set on the model and on PageRowCacheUtils before the
        // query below.
        listModel.setPageId(cacheId);
        PageRowCacheUtils.setPageId(cacheId);
        PageRowCacheUtils.setControlKey(controlKey);

        // Converts to a 0-based start. For example, startRow 1 with limit 100 queries from 0 for
        // 100 rows.
        Map<String, Object> data = listModel.getQingData(startRow - 1, limit);
        return this.createQingData(data);
    }

    public QingQueryContext getQingQueryContext() {
        AbstractListView thisView = (AbstractListView) this.getView();
        IListModel listModel = thisView.getListModel();

        List<ListField> qingListFields = this.getQingListFields();
        MainEntityType mainEntityType = (MainEntityType) listModel.getDataEntityType();

        List<ListField> validListFields = new ArrayList<>();
        // With no Qing list fields, validListFields stays empty and the context gets no select
        // fields.
        if (!qingListFields.isEmpty()) {
            validListFields = EntityTypeUtil.getAllListField(mainEntityType, qingListFields, false);
        }
        List<QFilter> mergeQFilters = thisView.getBillListFilterParameter().getQFilters();
        List<String> selectFields = new ArrayList<>();
        for (ListField qListField : validListFields) {
            // Only visible fields are selected.
            if (!qListField.isVisible()) {
                continue;
            }
            // Primary key and flex fields are added by field name directly, with flex fields
            // addressed through the value suffix.
            if (qListField.getSrcFieldProp() instanceof PKFieldProp) {
                selectFields.add(qListField.getFieldName());
                continue;
            }
            if (qListField.getSrcFieldProp() instanceof FlexProp) {
                selectFields.add(qListField.getFieldName() + VALUE);
                continue;
            }
            FilterField filterField = FilterField.create(mainEntityType, qListField.getListFieldKey());
            // skip basedata fields whose source and target are both basedata, and fields without alias
            if (filterField != null &&
                    !(filterField.getSrcFieldProp() instanceof BasedataProp
                            && filterField.getFieldProp() instanceof BasedataProp)
                    && !filterField.isFieldPropAliasEmpty()) {
                selectFields.add(filterField.getFullFieldName());
            }
        }
        // The filters are those of the bill list filter parameter, and the entity is named by the
        // main entity type's name.
        return new QingQueryContext(selectFields, mergeQFilters, mainEntityType.getName());
    }

    public FilterParameter getListViewFilterParameter() {
        AbstractListView thisView = (AbstractListView) this.getView();
        return thisView.getListViewFilterParameter();
    }

    /**
     * Delegates the count to the view.
     */
    public int queryBillDataCount() {
        AbstractListView thisView = (AbstractListView) this.getView();
        return thisView.queryBillDataCount();
    }

    /**
     * Passes the summary field names to the view unchanged.
     */
    public List<SummaryResult> querySummaryResults(String... summaryFields) {
        AbstractListView thisView = (AbstractListView) this.getView();
        return thisView.querySummaryResults(summaryFields);
    }

    /**
     * Converts the model's map into QingData by copying "dataindex" and normalizing "rows" to
     * Object arrays.
     */
    private QingData createQingData(Map<String, Object> listData) {
        QingData qingData = new QingData();
        qingData.setDataindex((Map<String, Object>) listData.get("dataindex"));

        List<Object> rows = (List<Object>) listData.get("rows");
        if (rows != null && !rows.isEmpty()) {
            Object row0 = rows.get(0);
            List<Object[]> qingRows = new ArrayList<>(rows.size());
            // The row type is decided by the first row alone. A later row of another type fails
            // its cast, and a first row that is neither type raises a dataSource KDException.
            if (row0 instanceof Object[]) {
                for (Object row : rows) {
                    qingRows.add((Object[]) row);
                }
            }
            else if (row0 instanceof List<?>) {
                for (Object row : rows) {
                    qingRows.add(((List<?>) row).toArray());
                }
            }
            else {
                throw new KDException(BosErrorCode.dataSource, new Object[] {"unexpected dataType of rows: " + row0.getClass()});
            }
            qingData.setRows(qingRows);
        } else {
            // A missing or empty "rows" entry gives an empty row list, not null.
            qingData.setRows(new ArrayList<Object[]>(0));
        }

        return qingData;
    }

    /**
     * Returns the page cache value under "isFilterChanged" as stored, as a string, not parsed into
     * a boolean.
     */
    public String isFilterChanged(){
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        return pageCache.get("isFilterChanged");
    }

    @Override
    public void registerListener() {
        AbstractListView abstractListView = (AbstractListView) this.getView();
        // The bRegListner flag makes registration run once per controller. Plugins are notified
        // before the view registers its own listeners, and the flag is set only after both.
        if (!this.bRegListner){
            this.getPluginProxy().fireRegisterListener(new EventObject(this.getView()));
            abstractListView.registerListener();
            this.bRegListner = true;
        }
    }

    @Override
    public void postData(List<Map<String, Object>> postDatas) {
        // A null list returns without reaching FormController.postData; an empty list skips the
        // indexing and goes straight to it.
        if (postDatas == null) {
            return;
        }
        if (!postDatas.isEmpty()) {
            Map<String, Object> controlStates = postDatas.get(0);
            // Only the first posted map is read, and its first key is taken as the main control
            // key, so the order of the posted map matters.
            Iterator<Map.Entry<String, Object>> iterator = controlStates.entrySet().iterator();
            if (iterator.hasNext()) {
                String mainControlKey = iterator.next().getKey();
                Control mainControl = this.getView().getControl(mainControlKey);
                if (mainControl instanceof BillList) {
                    // A second key is treated as a column control of the bill list. If the view
                    // cannot find it, setMetadata rebuilds the list metadata before indexing.
                    if (iterator.hasNext()) {
                        String controlKey = iterator.next().getKey();
                        Control control = this.getView().getControl(controlKey);
                        BillList billList = (BillList) mainControl;
                        if (control == null){
                            // column control not indexed yet: rebuild the list metadata first
                            AbstractListView abstractListView = (AbstractListView) this.getView();
                            abstractListView.setMetadata();
                        }
                        // The bill list's items are indexed before super.postData processes the
                        // posted states.
                        this.getView().createControlIndex(billList.getItems());
                    }
                }
            }
        }

        super.postData(postDatas);
    }

}
