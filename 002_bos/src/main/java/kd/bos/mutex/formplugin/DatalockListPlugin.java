/*
 * Shows a list of data-mutex locks and lets the user force-release them. The locks come either
 * from the bos_datalock table or, once the loadredismutex model context variable is true, from a
 * distributed sessionless cache. An inner list data provider replaces the default one. It loads
 * the lock rows through queryPageData and turns each into a display row with operation name,
 * entity name, bill or base-data number, user, time and client. It then filters and pages those
 * rows in memory. Page-cache keys carry state between events: "filter" (saved fast filter),
 * "releaseDirtyData" (set by refresh actions and removed by the next load), "idDataMapping" (cache
 * row id to lock parts), "isRedisData" (which source fed the last load) and "dataCount". Table
 * locks are deleted through a confirm box and confirmCallBack. Cache locks are deleted straight
 * from itemClick using idDataMapping.
 */
package kd.bos.mutex.formplugin;

import java.io.IOException;
import java.sql.Types;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PagerClickEvent;
import kd.bos.form.events.PagerClickListener;
import kd.bos.lang.Lang;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mutex.DataMutex;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * List plugin for the lock forms bos_datalock and bos_mydatalock; it also receives pager clicks as
 * a PagerClickListener.
 */
public class DatalockListPlugin extends AbstractListPlugin
        implements PagerClickListener {
    private static final String KEY_BTN_DELETE = "btn_delete";
    private static final String KEY_BTN_REFLESH = "btn_reflesh";
    private static final String KEY_BILLLISTAP = "billlistap";
    private static final String KEY_OPERATION = "operationname";
    private static final String KEY_ENTITYNAME = "entityname";
    private static final String KEY_BIZOBJECT_NAME = "objectname";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_CREATETIME = "createtimedisplay";
    private static final String KEY_CLIENT = "client";
    private static final String FORMID_BOS_MYDATALOCK = "bos_mydatalock";
    private static final String FORMID_BOS_DATALOCK = "bos_datalock";
    /**
     * Key names used in the lock map that getAbnormalDataLock builds from a t_mutex_datalock row.
     */
    private static final String LOCKINFO_GROUPID = "groupid";
    private static final String LOCKINFO_ENTITYKEY = "entitykey";
    private static final String LOCKINFO_OBJECTID = "objectid";
    private static final String LOCKINFO_OPERATIONKEY = "operationkey";
    private static final String BOS_FORM_BUSINESS = "bos-form-business";
    private static final String RELEASEDIRTYDATA = "releaseDirtyData";
    private static final String BTN_DELETEREDISDATA = "btn_deleteredisdata";
    private static final String IDDATAMAPPING = "idDataMapping";
    private static final String LOADREDISMUTEX = "loadredismutex";
    private static final String FILTER = "filter";
    private static final String DATACOUNT = "dataCount";
    private static final String ISREDISDATA = "isRedisData";
    private static final String ENTITYKEYNAME = "entitykey.name";

    @Override
    public void registerListener(EventObject e) {
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    /**
     * Acts only on the "doDelete" callback that beforeItemClick registers, and only when the user
     * answers Yes. Each selected table row is mapped back to its lock and force-released through
     * one DataMutex.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if ((callBackId.equals("doDelete")) &&
                (messageBoxClosedEvent.getResult().equals(MessageBoxResult.Yes))) {
            BillList billList = (BillList) getView().getControl("billlistap");
            ListSelectedRowCollection rows = billList.getSelectedRows();
            // With nothing selected it shows a tip and returns before any mutex is created.
            if ((rows == null) || (rows.isEmpty())) {
                getView().showTipNotification(
                        ResManager.loadKDString("请选择要删除的数据", "DatalockListPlugin_0",
                                "bos-form-business", new Object[0]));

                return;
            }
            DataMutex dm;
            try {
                dm = DataMutex.create();
                // Hand-written form of try-with-resources: the mutex is always closed, and a
                // failure while closing is attached as suppressed to the error from the loop, so
                // that error is not lost.
                Throwable primaryError = null;
                try {
                    for (ListSelectedRow row : rows) {
                        // Rows of the table-backed list carry Long primary keys, which are the fid
                        // of t_mutex_datalock.
                        long id = ((Long) row.getPrimaryKeyValue()).longValue();

                        // An id with no table row gives an empty map, so that row is skipped
                        // without error.
                        Map<String, String> lockInfo = getAbnormalDataLock(id);
                        if (!lockInfo.isEmpty()) {
                            // The argument order is object id, entity key, operation key, which
                            // matches the order used for cache locks in itemClick.
                            dm.forcerelease(
                                    lockInfo.get("objectid"),
                                    lockInfo.get("entitykey"),

                                    lockInfo.get("operationkey"));
                        }
                    }
                } catch (Throwable ex) {
                    primaryError = ex;
                    throw ex;
                } finally {
                    if (dm != null) if (primaryError != null) try {
                        dm.close();
                    } catch (Throwable suppressed) {
                        primaryError.addSuppressed(suppressed);
                    } else
                        dm.close();
                }
            } catch (IOException e) {
                // An IOException from the mutex is rethrown as a KDException with the
                // MUTEX_REQUIRE_ERROR code.
                throwException(e);
            }
            // Selection is cleared before the refresh so that released rows stay out of the
            // selection.
            billList.clearSelection();

            getView().showSuccessNotification(
                    ResManager.loadKDString("删除成功", "DatalockListPlugin_11",
                            "bos-form-business", new Object[0]));

            billList.refresh();
        }
    }

    /**
     * Always throws. The message is a localized prefix followed by the cause's message, and the
     * original exception is kept as the cause.
     */
    private void throwException(Exception e) throws KDException {
        ErrorCode ec = new ErrorCode("MUTEX_REQUIRE_ERROR",
                ResManager.loadKDString("释放数据对象互斥锁出错.", "DatalockListPlugin_2",
                        "bos-form-business", new Object[0]) + e.getMessage());

        throw new KDException(e, ec, new Object[0]);
    }

    /**
     * Handles three toolbar keys: refresh reloads from the table, btn_deleteredisdata releases
     * selected cache locks, and btn_loadredisdata switches the list to the cache source.
     */
    public void itemClick(ItemClickEvent evt) {
        String itemkey = evt.getItemKey();
        BillList billList = (BillList) getView().getControl("billlistap");
        if ("btn_reflesh".equalsIgnoreCase(itemkey)) {
            DataMutex dataMutex;
            try {
                dataMutex = DataMutex.create();
                Throwable primaryError = null;
                try {
                    // refreshLocks runs inside the same close-safe pattern as confirmCallBack.
                    dataMutex.refreshLocks();
                } catch (Throwable ex) {
                    primaryError = ex;
                    throw ex;
                } finally {
                    if (dataMutex != null)
                        if (primaryError != null) try {
                            dataMutex.close();
                        } catch (Throwable suppressed) {
                            primaryError.addSuppressed(suppressed);
                        } else
                            dataMutex.close();
                }
            } catch (IOException e) {
                throwException(e);
            }
            // Marks the next cache load to purge dirty entries. queryPageData only honours this
            // flag in cache mode and removes it after any load.
            getPageCache().put("releaseDirtyData", "true");
            billList.clearSelection();
            billList.refresh();
        } else if ("btn_deleteredisdata".equals(itemkey)) {
            // Cache rows are released here directly, without the confirm dialog used for table
            // rows.
            ListSelectedRowCollection rows = billList.getSelectedRows();
            if (rows.isEmpty()) {
                getView().showTipNotification(
                        ResManager.loadKDString("未选中数据.", "DatalockListPlugin_12",
                                "bos-form-business", new Object[0]));

                return;
            }
            try (DataMutex mutex = DataMutex.create()) {
                // idDataMapping was written by the last cache-backed queryPageData. It maps the
                // synthetic row ids "1", "2", and so on to "entityKey@@groupId@@objectId@@opKey".
                String idDatas = getPageCache().get("idDataMapping");

                Map<String, String> idData = idDatas == null ? new HashMap<>(0)
                        : SerializationUtils.fromJsonString(idDatas, Map.class);

                boolean needReflesh = false;
                for (ListSelectedRow row : rows) {
                    String id = row.getPrimaryKeyValue().toString();
                    // Selected ids missing from the mapping are skipped silently.
                    if (idData.get(id) == null) {
                        continue;
                    }
                    // For example, "E@@G@@123@@save" splits into four parts and becomes
                    // forcerelease("123", "E", "save"). The group id in info[1] is not passed.
                    String[] info = idData.get(id).split("@@");
                    if (info.length == 4) {
                        mutex.forcerelease(info[2], info[0], info[3]);
                        needReflesh = true;
                    } else {
                        getView().showErrorNotification(
                                ResManager.loadKDString("删除失败,数据不存在.",
                                        "DatalockListPlugin_13", "bos-form-business",
                                        new Object[0]));
                    }
                    // needReflesh is set on the first successful release and never reset. From
                    // then on every later iteration also calls reLoadRedisData, so two released
                    // rows give two reloads.
                    if (needReflesh)
                        reLoadRedisData();
                }
            } catch (IOException e) {
                throwException(e);
            }
        } else if ("btn_loadredisdata".equals(itemkey)) {
            // Switches the list to the cache source and purges dirty cache entries on that load.
            reLoadRedisData();
        }
    }

    /**
     * Before btn_delete runs, asks for confirmation with the number of selected rows. For 3
     * selected rows, {0} becomes 3. An empty selection shows no dialog.
     */
    public void beforeItemClick(BeforeItemClickEvent evt) {
        if ("btn_delete".equals(evt.getItemKey())) {
            // The id "doDelete" must match the id that confirmCallBack checks.
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("doDelete", this);

            ListSelectedRowCollection selectedRows = ((ListView) getView()).getSelectedRows();
            if (!selectedRows.isEmpty()) {
                String message = MessageFormat.format(ResManager.loadKDString(
                        "删除选中的{0}条记录后将无法恢复，\r\n", "DatalockListPlugin_14",
                        "bos-form-business", new Object[0]) + ResManager
                        .loadKDString("确定要删除该记录吗？", "DatalockListPlugin_15",
                                "bos-form-business", new Object[0]), Integer
                        .valueOf(selectedRows.size()));

                getView().showConfirm(message, MessageBoxOptions.YesNo, ConfirmTypes.Delete,
                        confirmCallBacks);
            }
        }
    }

    /**
     * Sets the context variable that isRedisDataProvider reads, so the refresh below loads from
     * the cache. It also sets releaseDirtyData so that this load removes cache entries whose group
     * could not be resolved.
     */
    private void reLoadRedisData() {
        BillList billList = (BillList) getView().getControl("billlistap");
        getModel().putContextVariable("loadredismutex", Boolean.valueOf(true));
        getPageCache().put("releaseDirtyData", "true");
        billList.clearSelection();
        billList.refresh();
    }

    /**
     * Appends six columns to the default ones. Each array pair is a localized caption and the
     * display field that getData fills.
     */
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        String[][] arrays = {
                {
                        ResManager.loadKDString("业务操作", "DatalockListPlugin_3",
                                "bos-form-business", new Object[0]), "operationname"},

                {
                        ResManager.loadKDString("对象类型", "DatalockListPlugin_4",
                                "bos-form-business", new Object[0]), "entityname"},

                {
                        ResManager.loadKDString("单据对象", "DatalockListPlugin_5",
                                "bos-form-business", new Object[0]), "objectname"},

                {
                        ResManager.loadKDString("执行人", "DatalockListPlugin_6",
                                "bos-form-business", new Object[0]), "username"},

                {
                        ResManager.loadKDString("创建时间", "DatalockListPlugin_7",
                                "bos-form-business", new Object[0]), "createtimedisplay"},

                {
                        ResManager.loadKDString("客户端类型", "DatalockListPlugin_10",
                                "bos-form-business", new Object[0]), "client"}};

        List<IListColumn> listColumns = args.getListColumns();
        for (String[] arr : arrays) {
            listColumns.add(createListColumn(arr));
        }
    }

    /**
     * Refreshes the locks, then saves the fast-filter values as JSON in the page cache. It then
     * clears the event's fast-filter values, so the saved copy read by filter and getQfilter is
     * the source used for filtering.
     */
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        try {
            DataMutex dataMutex = DataMutex.create();
            Throwable primaryError = null;
            try {
                dataMutex.refreshLocks();
            } catch (Throwable ex) {
                primaryError = ex;
                throw ex;
            } finally {
                if (dataMutex != null)
                    if (primaryError != null) try {
                        dataMutex.close();
                    } catch (Throwable suppressed) {
                        primaryError.addSuppressed(suppressed);
                    } else
                        dataMutex.close();
            }
        } catch (IOException e) {
            throwException(e);
        }

        // Each entry is a map with "FieldName" and "Value" lists, which is the shape that filter
        // and getQfilter read back.
        List<Map<String, List<Object>>> fastMap = (List) args.getSearchClickEvent().getFilterValues().get("fastfilter");
        // An empty or missing fast filter removes the saved filter, so every row shows again.
        if ((fastMap != null) && (fastMap.size() > 0))
            getPageCache().put("filter", SerializationUtils.toJsonString(fastMap));
        else {
            getPageCache().remove("filter");
        }
        if (args.getSearchClickEvent().getFastFilterValues() != null)
            args.getSearchClickEvent().getFastFilterValues().clear();
    }

    /**
     * Builds a column whose field, list field and key all derive from columnInfo[1]. For example,
     * "username" gets the key "keyusername". All columns share sequence 2 and visibility 11.
     */
    private ListColumn createListColumn(String[] columnInfo) {
        ListColumn listColumn = new ListColumn();
        listColumn.setCaption(new LocaleString(columnInfo[0]));
        listColumn.setClassName("className");
        listColumn.setFieldName(columnInfo[1]);
        listColumn.setKey("key" + columnInfo[1]);
        listColumn.setListFieldKey(columnInfo[1]);
        listColumn.setSeq(2);
        listColumn.setVisible(11);
        return listColumn;
    }

    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // An inner-class provider, so it can read this plugin's page cache, view and private query
        // helpers.
        args.setListDataProvider(new DatalockListDataProviderImpl());
    }

    public void pagerClick(PagerClickEvent event) {
    }

    /**
     * Cancels the double-click, so no form opens for a lock row.
     */
    public void listRowDoubleClick(ListRowClickEvent evt) {
        evt.setCancel(true);
    }

    /**
     * isRedisData is written by queryPageData, so the button state follows the source of the data
     * just bound. Cache rows get btn_deleteredisdata and table rows get btn_delete.
     */
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        if (Boolean.parseBoolean(getPageCache().get("isRedisData"))) {
            getView().setVisible(Boolean.valueOf(false), new String[]{"btn_delete"});

            getView().setVisible(Boolean.valueOf(true), new String[]{"btn_deleteredisdata"});
        } else {
            getView().setVisible(Boolean.valueOf(true), new String[]{"btn_delete"});

            getView().setVisible(Boolean.valueOf(false), new String[]{"btn_deleteredisdata"});
        }
    }

    /**
     * Reads the operation's metadata "name" map, which is keyed by locale string, and returns the
     * entry for the current language. If that entry is absent the result is null. Any exception,
     * such as an unknown form or operation, gives a localized prefix followed by opKey.
     */
    private String getOperationName(String formId, String opKey) {
        try {
            Map<String, Object> opMap = EntityMetadataCache.getDataEntityOperate(formId, opKey);
            Map<String, String> map = (Map<String, String>) opMap.get("name");
            return map.get(Lang.get().getLocale().toString());
        } catch (Exception e) {
            return ResManager.loadKDString("业务锁---", "DatalockListPlugin_9",
                    "bos-form-business", new Object[0]) + opKey;
        }
    }

    /**
     * Data provider that loads lock rows, builds display rows, applies the saved filter and pages
     * the result in memory.
     */
    class DatalockListDataProviderImpl extends ListDataProvider {
        /**
         * Groups lock object ids by entity number for bill types that have a bill-number field. It
         * then loads id and bill number once per entity. The result maps entity number to a map of
         * primary-key string to bill number. Rows with a blank entity number, a non-bill type or a
         * metadata error are skipped.
         */
        private Map<String, Map<String, Object>> getBillNoData(DynamicObjectCollection lockinfos) {
            Map<String, List<Object>> billNames = new HashMap<>();
            Map<String, Map<String, Object>> returnData = new HashMap<>(lockinfos.size());

            for (Iterator iterator = lockinfos.iterator(); iterator.hasNext(); ) {
                DynamicObject row = (DynamicObject) iterator.next();
                String entityNumber = row.getString("entitykey.number");
                if (StringUtils.isBlank(entityNumber)) {
                    continue;
                }
                Object lockObjectPkid = row.get("objectid");
                try {
                    MainEntityType lockEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
                    if (!(lockEntityType instanceof BillEntityType)) {
                        continue;
                    }
                    BillEntityType lockBillDT = (BillEntityType) lockEntityType;
                    if (StringUtils.isBlank(lockBillDT.getBillNo())) {
                        continue;
                    }
                    // The stored object id of a BIGINT key is converted
                    // to Long so the "in" filter and the later map lookup by toString agree with
                    // the bill's primary key type.
                    if (lockEntityType.getPrimaryKey().getDbType() == Types.BIGINT) {
                        lockObjectPkid = Long.valueOf(Long.parseLong(String.valueOf(lockObjectPkid)));
                    }

                    // Collects ids per entity so that each entity needs a single "in" query below.
                    billNames.putIfAbsent(entityNumber, new ArrayList<>());
                    ((List) billNames.get(entityNumber)).add(lockObjectPkid);
                } catch (Exception e) {
                }
            }

            for (Map.Entry<String, List<Object>> it : billNames.entrySet()) {
                // Safe to cast because only bill types with a bill number reached billNames.
                BillEntityType lockBillDT = (BillEntityType) EntityMetadataCache.getDataEntityType(it.getKey());
                DynamicObject[] objs = BusinessDataServiceHelper.load(it.getKey(), "id," + lockBillDT.getBillNo(),
                        new QFilter[]{new QFilter("id", "in", ((List) it.getValue()).toArray())});

                Map<String, Object> data = new HashMap<>(objs.length);
                for (DynamicObject obj : objs) {
                    // Keys are pk.toString(), which is the form getData uses for lookups after the
                    // same BIGINT conversion.
                    data.put(obj.getPkValue().toString(), obj.get(lockBillDT.getBillNo()));
                }
                returnData.put(it.getKey(), data);
            }

            return returnData;
        }

        /**
         * Ignores start and limit when querying. It reads up to 10000 lock rows from offset 0,
         * builds and filters the display rows, and only then cuts out the requested page.
         */
        public DynamicObjectCollection getData(int start, int limit) {
            MainEntityType dt = EntityMetadataCache.getDataEntityType("bos_datalock");

            DynamicObjectCollection returnData = new DynamicObjectCollection(dt, null);

            // Cache mode returns every cached lock and does not use this limit. Table mode reads
            // rows 0 to 9999.
            DynamicObjectCollection lockinfos = DatalockListPlugin.this.queryPageData(0, 10000, dt, getQueryBuilder());

            DynamicObjectCollection returnDataLimit = new DynamicObjectCollection();
            // Bill numbers are fetched in bulk before the row loop, so bill rows need no query of
            // their own.
            Map<String, Map<String, Object>> billNumMaping = getBillNoData(lockinfos);
            for (int i = 0; i < lockinfos.size(); i++) {
                DynamicObject lockInfo = lockinfos.get(i);
                DynamicObject displayObj = (DynamicObject) dt.createInstance();

                DynamicObject lockBizObj = null;
                Object displayBizObjTag = null;
                String entityNumber = lockInfo.getString("entitykey.number");
                Object lockObjectPkid = lockInfo.get("objectid");
                String lockOperation = lockInfo.getString("operationkey");

                displayObj.set("id", lockInfo.get("id"));
                displayObj.set("username", lockInfo.getString("user.name"));
                // For table rows createtime is a date. For cache rows queryPageData stores epoch
                // milliseconds as a Long, which DateFormat.format also accepts as a Number.
                displayObj.set("createtimedisplay", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(lockInfo.get("createtime")));

                try {
                    MainEntityType lockEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
                    if (lockEntityType != null) {
                        // Converts the id the same way getBillNoData does, so the toString key
                        // used below matches.
                        if (lockEntityType.getPrimaryKey().getDbType() == Types.BIGINT) {
                            lockObjectPkid = Long.valueOf(Long.parseLong(String.valueOf(lockObjectPkid)));
                        }
                        String operationName = DatalockListPlugin.this.getOperationName(entityNumber, lockOperation);
                        displayObj.set("operationname", operationName);
                        // Base-data locks show the object's number property. If no object loads, a
                        // localized unknown-data text is shown instead.
                        if ((lockEntityType instanceof BasedataEntityType)) {
                            BasedataEntityType lockBaseDT = (BasedataEntityType) lockEntityType;
                            if (StringUtils.isNotBlank(lockBaseDT.getNumberProperty())) {
                                lockBizObj = BusinessDataServiceHelper.loadSingleFromCache(lockObjectPkid,
                                        lockBaseDT.getName(), lockBaseDT.getNameProperty());

                                displayBizObjTag = lockBizObj != null ? lockBizObj.get(lockBaseDT.getNumberProperty())
                                        : ResManager.loadKDString("未知数据", "DatalockListPlugin_8",
                                        "bos-form-business", new Object[0]);
                            }

                        } else if ((lockEntityType instanceof BillEntityType)) {
                            // Bill locks look up the bill number prepared by getBillNoData, keyed
                            // by entity name and then by pk string.
                            BillEntityType lockBillDT = (BillEntityType) lockEntityType;
                            if ((StringUtils.isNotBlank(lockBillDT.getBillNo())) &&
                                    (billNumMaping.get(lockBillDT.getName()) != null)) {
                                displayBizObjTag = ((Map) billNumMaping.get(lockBillDT.getName())).get(lockObjectPkid.toString());
                            }
                        }

                        // When no number was found, the raw object id is shown.
                        if (StringUtils.isBlank(displayBizObjTag)) {
                            displayBizObjTag = lockObjectPkid;
                        }
                        displayObj.set("objectname", String.valueOf(displayBizObjTag));
                        displayObj.set("entityname", lockInfo.getString("entitykey.name"));
                    } else {
                        // If no entity type is returned, the row shows the raw operation key and
                        // object id.
                        displayObj.set("operationname", lockOperation);
                        displayObj.set("objectname", String.valueOf(lockObjectPkid));
                        displayObj.set("entityname", lockInfo.getString("entitykey.name"));
                    }
                } catch (Exception e) {
                    // Any metadata or load failure gives the prefixed operation key and the raw
                    // object id. The entity column then uses entitykey.id rather than the name.
                    displayObj.set("operationname", ResManager.loadKDString("业务锁---",
                            "DatalockListPlugin_9", "bos-form-business",
                            new Object[0]) + lockOperation);

                    displayObj.set("objectname", String.valueOf(lockObjectPkid));
                    displayObj.set("entityname", lockInfo.getString("entitykey.id"));
                }
                // Cache rows already carry their client. Table rows each call getClient, which
                // runs one database query and opens one mutex per row.
                if (Boolean.parseBoolean(DatalockListPlugin.this.getPageCache().get("isRedisData")))
                    displayObj.set("client", lockInfo.get("client"));
                else {
                    String client = getClient(lockInfo.getLong("id"));
                    displayObj.set("client", client);
                }
                // Rows that fail the user check or the saved filter are dropped before counting.
                if (filter(displayObj, lockInfo.getString("user.id"))) {
                    returnData.add(displayObj);
                }
            }

            // The count is taken after filtering. It is cached for getRealCount so that the pager
            // reflects the filtered total.
            int dataCount = returnData.size();
            getQueryResult().setDataCount(dataCount);
            DatalockListPlugin.this.getPageCache().put("dataCount", String.valueOf(dataCount));
            if (dataCount > 0) {
                // Both the start and end indexes are clamped to dataCount, so a start past
                // dataCount yields an empty page.
                if (start > dataCount) {
                    start = dataCount;
                }
                int endIndex = start + limit;
                if (endIndex > dataCount) {
                    endIndex = dataCount;
                }
                List<DynamicObject> subListData = returnData.subList(start, endIndex);
                for (int j = 0; j < subListData.size(); j++) {
                    returnDataLimit.add(subListData.get(j));
                }
                getQueryResult().setCollection(returnDataLimit);
                return returnDataLimit;
            }

            // With zero rows the empty collection is returned as is.
            getQueryResult().setCollection(returnData);
            return returnData;
        }


        /**
         * Prefers the filtered count from the last getData and falls back to the default count
         * when none is cached.
         */
        public int getRealCount() {
            String dataCount = DatalockListPlugin.this.getPageCache().get("dataCount");
            if (StringUtils.isNotBlank(dataCount)) {
                return Integer.parseInt(dataCount);
            }
            return super.getRealCount();
        }

        // Every fast-filter entry must match at least one of its values, otherwise the row is dropped.
        private boolean filter(DynamicObject displayObj, String userid) {
            boolean success = true;
            ListShowParameter listShowParameter = (ListShowParameter) DatalockListPlugin.this.getView().getFormShowParameter();
            String billFormId = listShowParameter.getBillFormId();
            // On the my-locks form, rows whose user id differs from the current user are dropped
            // before the fast filter is checked.
            if ("bos_mydatalock".equals(billFormId)) {
                String currUserId = RequestContext.get().getUserId();
                if (!userid.equals(currUserId)) {
                    return false;
                }
            }
            // The saved filter is the JSON list written by filterContainerSearchClick.
            String filterJson = DatalockListPlugin.this.getPageCache().get("filter");
            if (StringUtils.isNotEmpty(filterJson)) {
                List<Object> list = SerializationUtils.fromJsonString(filterJson, List.class);
                if ((list != null) && (!list.isEmpty())) {
                    for (Object obj : list) {
                        Map<String, Object> map = (Map) obj;
                        List<Object> nameList = (List) map.get("FieldName");
                        List<Object> valueList = (List) map.get("Value");
                        boolean skip = false;
                        // An entry with empty or missing name or value lists leaves skip false, so
                        // the row is dropped.
                        if ((nameList != null) && (!nameList.isEmpty()) && (valueList != null) && (!valueList.isEmpty())) {
                            for (Object name : nameList) {
                                String fieldName = name.toString();
                                for (Object value : valueList) {
                                    String fieldValue = value.toString();
                                    // Matching is a substring test on the display value. For
                                    // example, the value "adm" matches the username
                                    // "administrator".
                                    if ("user.name".equals(fieldName)) {
                                        skip = displayObj.get("username").toString().contains(fieldValue);
                                    } else if ("entitykey.name".equals(fieldName)) {
                                        skip = displayObj.get("entityname").toString().contains(fieldValue);
                                    } else {
                                        // Field names other than the three supported ones are
                                        // ignored. If none of an entry's fields is supported, the
                                        // entry never matches.
                                        if (!"objectname".equals(fieldName)) continue;
                                        skip = displayObj.get("objectname").toString().contains(fieldValue);
                                    }
                                    if (skip) {
                                        success = true;
                                        break;
                                    }
                                }
                                // The first matching field and value pair satisfies the entry, so
                                // the rest of its pairs are skipped.
                                if (skip) break;
                            }
                        }
                        if (!skip) {
                            success = false;
                            break;
                        }
                    }
                }
            }
            return success;
        }

        /**
         * Resolves a table lock id to its row, then asks the mutex for that lock's live info and
         * returns its "client". The result is an empty string when there is no row or no info.
         */
        public String getClient(long id) {
            String client = "";
            Map<String, String> lock = DatalockListPlugin.this.getAbnormalDataLock(id);
            if ((lock != null) && (!lock.isEmpty())) {
                String entitykey = lock.get("entitykey");
                String objectid = lock.get("objectid");
                String groupid = lock.get("groupid");
                try {
                    DataMutex dataMutex = DataMutex.create();
                    Throwable primaryError = null;
                    try {
                        // Argument order is object id, group id, entity key.
                        Map<String, String> info = dataMutex.getLockInfo(objectid, groupid, entitykey);
                        if ((info != null) && (!info.isEmpty()))
                            client = info.get("client");
                    } catch (Throwable ex) {
                        primaryError = ex;
                        throw ex;
                    } finally {
                        if (dataMutex != null) if (primaryError != null) try {
                            dataMutex.close();
                        } catch (Throwable suppressed) {
                            primaryError.addSuppressed(suppressed);
                        } else
                            dataMutex.close();
                    }
                } catch (IOException e) {
                    DatalockListPlugin.this.throwException(e);
                }
            }
            return client;
        }

        /**
         * Counts every bos_datalock row that matches getQfilter, which rebuilds the saved fast
         * filter and the my-locks restriction as database filters.
         */
        public int getDataCount() {
            ORM orm = ORM.create();
            DynamicObjectCollection colAll = orm.query("bos_datalock", DatalockListPlugin.this.getQfilter());

            return colAll.size();
        }
    }

    private QFilter[] getQfilter() {
        String filterJson = getPageCache().get("filter");
        List<QFilter> filter = new ArrayList<>();
        if (filterJson != null) {
            // The cached filter is the JSON list of fast-filter entries that filterContainerSearchClick
            // stores: an entry matches when any of its fields contains any of its values.
            List<Map<String, List<Object>>> list = (List) SerializationUtils.fromJsonString(filterJson, List.class);
            for (Map<String, List<Object>> entry : list) {
                QFilter entryFilter = null;
                for (Object name : entry.get("FieldName")) {
                    for (Object value : entry.get("Value")) {
                        // Each value becomes a contains-style like pattern. For example, "adm"
                        // becomes "%adm%". Within an entry the patterns are OR-ed, and separate
                        // entries are AND-ed through the returned array.
                        QFilter like = new QFilter(name.toString(), "like", "%"+value+"%");
                        entryFilter = entryFilter == null ? like : entryFilter.or(like);
                    }
                }
                if (entryFilter != null) {
                    filter.add(entryFilter);
                }
            }
        }
        ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
        String billFormId = listShowParameter.getBillFormId();
        // The my-locks form restricts the query to the current user's rows.
        if ("bos_mydatalock".equals(billFormId)) {
            String currUserId = RequestContext.get().getUserId();
            filter.add(new QFilter("user.id", "=", currUserId));
        }
        return filter.toArray(new QFilter[filter.size()]);
    }

    /**
     * Reads one t_mutex_datalock row by fid and returns its entity key, operation key, object id
     * and group id. When no row matches, the returned map is empty but not null.
     */
    private Map<String, String> getAbnormalDataLock(long dataLockId) {
        SqlParameter[] parameters = new SqlParameter[1];
        parameters[0] = new SqlParameter("fid", Types.BIGINT, Long.valueOf(dataLockId));

        Map<String, String> lockInfo = (Map) DB.query(DBRoute.basedata,
                "select fentitykey,foperationkey,fobjectid,fgroupid from t_mutex_datalock where fid = ?", parameters,


                rs -> {
                    Map<String, String> info = new HashMap<String, String>();
                    if (rs.next()) {
                        info.put("entitykey", rs.getString(1));
                        info.put("operationkey", rs.getString(2));
                        info.put("objectid", rs.getString(3));
                        info.put("groupid", rs.getString(4));
                    }
                    return info;
                });
        return lockInfo;
    }

    /**
     * Gathers every cached lock for the current account. It reads every key starting with
     * "<accountId>_datalock_", except the netgroup index key. Each hash field is an object id and
     * each value is a JSON detail map.
     */
    private List<Map<String, Object>> getMutexDataNew() {
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        String prefixKey = RequestContext.get().getAccountId() + "_datalock_";
        List<String> keys = cache.getKeysWithPrefix(prefixKey);
        List<Map<String, Object>> data = new ArrayList<>();
        Map<String, String[]> mapping = getEntityGroupMaping();
        for (String key : keys) {
            if ((key == null) || (key.contains("_datalock_all_netgroup"))) {
                continue;
            }
            Map<String, String> map = cache.getAll(key);
            for (Map.Entry<String, String> row : map.entrySet()) {
                Map<String, Object> detail = SerializationUtils.fromJsonString(row.getValue(), Map.class);

                // The hash field name is kept as dataObjId, which becomes the displayed and
                // released object id.
                detail.put("dataObjId", row.getKey());
                if (detail.get("groupId") == null) {
                    // A detail without groupId is resolved from the key's suffix. For example, the
                    // key "<acct>_datalock_E_G1" gives "E_G1", which is looked up in
                    // getEntityGroupMaping. A suffix with no mapping marks the entry dirty and
                    // records its cache key so it can be removed later.
                    if (mapping.containsKey(key.replace(prefixKey, ""))) {
                        String[] info = mapping.get(key.replace(prefixKey, ""));
                        detail.put("entityKey", info[0]);
                        detail.put("groupId", info[1]);
                    } else {
                        detail.put("isDirtyData", "true");
                        detail.put("redis_cacheKey", key);
                    }
                }
                data.add(detail);
            }
        }
        return data;
    }

    /**
     * Reads the account's netgroup index, in which each field is an entity key and each value is
     * JSON mapping operation to group. It turns this into "entity_group" keys. For example, entity
     * "E" with {"save":"G1"} gives "E_G1" mapped to ["E","G1"]. Blank values are skipped.
     */
    private Map<String, String[]> getEntityGroupMaping() {
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        String cacheType = RequestContext.get().getAccountId() + "_datalock_all_netgroup";
        Map<String, String> cacheValues = cache.getAll(cacheType);
        Map<String, String[]> result = new HashMap<>();
        for (Map.Entry<String, String> entry : cacheValues.entrySet()) {
            if (StringUtils.isBlank(entry.getValue())) {
                continue;
            }
            String entityKey = entry.getKey();
            Map<String, String> ops = SerializationUtils.fromJsonString(entry.getValue(), Map.class);
            for (Map.Entry<String, String> op : ops.entrySet()) {
                if (StringUtils.isNotBlank(op.getValue())) {
                    result.put(entityKey + "_" + op.getValue(), new String[]{entityKey, op.getValue()});
                }
            }
        }

        return result;
    }

    /**
     * True only when the loadredismutex context variable exists and reads as "true".
     */
    private boolean isRedisDataProvider() {
        return (getModel().getContextVariable("loadredismutex") != null) &&
                (Boolean.parseBoolean(getModel().getContextVariable("loadredismutex").toString()));
    }

    /**
     * Loads the lock rows from one of two sources. Cache mode uses getMutexDataNew, ignores start,
     * limit and queryBuilder, and builds rows with synthetic ids. Table mode queries bos_datalock
     * with the builder's filters and order. Each path updates the isRedisData flag.
     */
    private DynamicObjectCollection queryPageData(int start, int limit, DynamicObjectType dt, QueryBuilder queryBuilder) {
        ORM orm = ORM.create();
        DynamicObjectCollection collection = new DynamicObjectCollection(dt, null);
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        if (isRedisDataProvider()) {
            List<Map<String, Object>> allData = getMutexDataNew();
            // Synthetic ids start at 1 and grow only for rows that are kept, matching the keys
            // written to idDataMapping.
            long i = 1L;

            List<Object> userList = new ArrayList<>();
            List<Object> entityList = new ArrayList<>();
            for (Map<String, Object> row : allData) {
                if (row.get("entityKey") != null) {
                    entityList.add(row.get("entityKey"));
                }
                if (row.get("userid") != null) {
                    userList.add(Long.valueOf(Long.parseLong(row.get("userid").toString())));
                }
            }
            Map<Object, DynamicObject> userObjs = new HashMap<>();
            Map<Object, DynamicObject> entityObjs = new HashMap<>();
            if (!userList.isEmpty()) {
                // Users and object types are loaded in one batch each from the cache, then looked
                // up per row.
                userObjs.putAll(BusinessDataReader.loadFromCache(userList.toArray(),
                        EntityMetadataCache.getDataEntityType("bos_user")));
            }

            if (!entityList.isEmpty()) {
                entityObjs.putAll(BusinessDataReader.loadFromCache(entityList.toArray(),
                        EntityMetadataCache.getDataEntityType("bos_objecttype")));
            }

            // Read once here and removed at the end of every load. Only the first load after a
            // refresh action purges dirty entries.
            boolean releseDirthData = Boolean.parseBoolean(getPageCache().get("releaseDirtyData"));
            // The mapping is rebuilt on each cache load, so ids from an earlier load become
            // invalid.
            getPageCache().remove("idDataMapping");
            Map<String, String> idDatas = new HashMap<>(allData.size());
            for (Map<String, Object> row : allData) {
                String objId = String.valueOf(row.get("dataObjId"));
                // Dirty entries are deleted from their cache hash and are left out of the list.
                if ((releseDirthData) && (row.containsKey("isDirtyData"))) {
                    String cacheKey = row.get("redis_cacheKey").toString();
                    cache.remove(cacheKey, objId);

                } else {
                    DynamicObject obj = collection.addNew();
                    String entityKey = String.valueOf(row.get("entityKey"));
                    String opKey = String.valueOf(row.get("opkey"));
                    String groupId = String.valueOf(row.get("groupId"));
                    // row id -> entityKey@@groupId@@objectId@@opKey, read back when deleting cached locks
                    idDatas.put(String.valueOf(i), String.format("%s@@%s@@%s@@%s", new Object[]{entityKey, groupId, objId, opKey}));

                    long l = i;
                    i += 1L;
                    obj.set("id", Long.valueOf(l));
                    obj.set("objectid", row.get("dataObjId"));
                    if (row.get("entityKey") != null) {
                        obj.set("entitykey", entityObjs.get(entityKey));
                    }
                    obj.set("user", userObjs.get(Long.parseLong(row.get("userid").toString())));
                    obj.set("operationkey", opKey);
                    // lockedTime is stored as a Long in milliseconds. getData formats it later.
                    obj.set("createtime", Long.parseLong(row.get("lockedTime").toString()));
                    obj.set("client", row.get("client"));
                }
            }
            getPageCache().put("idDataMapping", SerializationUtils.toJsonString(idDatas));
            // Records that cache data fed this load, so afterBindData and getData treat the rows
            // as cache rows.
            setLoadRedisDataFlag();
        } else {
            DataSet ds = orm.queryDataSet("bos_datalock", "bos_datalock", "id,objectid,entitykey.number,entitykey.id," +

                            "entitykey.name,user.id,user.name,createtime,operationkey", queryBuilder.getFilters(),


                    queryBuilder.getOrderBys(), start, limit);

            Throwable primaryError = null;
            try {
                // The DataSet is converted to plain objects and then closed in finally, with the
                // same suppressed-error handling as elsewhere.
                DynamicObjectCollection plainDynamicObjectCollection = orm.toPlainDynamicObjectCollection(ds);
                collection.addAll(plainDynamicObjectCollection);
                // Records that table data fed this load.
                cleatLoadRedisDataFlag();
            } catch (Throwable ex) {
                primaryError = ex;
                throw ex;
            } finally {
                if (ds != null) if (primaryError != null) try {
                    ds.close();
                } catch (Throwable suppressed) {
                    primaryError.addSuppressed(suppressed);
                } else {
                    ds.close();
                }
            }
        }
        getPageCache().remove("releaseDirtyData");
        return collection;
    }

    /**
     * Read by afterBindData and by getData's client lookup.
     */
    private void setLoadRedisDataFlag() {
        getPageCache().put("isRedisData", "true");
    }

    private void cleatLoadRedisDataFlag() {
        getPageCache().put("isRedisData", "false");
    }
}
