/*
 * Resolves reference (basedata) field values sent through the WebAPI into loaded DynamicObjects in
 * two phases. While rows are parsed, beginParseValue records each incoming map either as a primary
 * key to load, when it carries a non-blank "id", or as a search condition built from the field,
 * referenced type, use org and search key, with the values grouped per condition. endParseValue
 * then queries the database once for each condition that still has unresolved values. Unique
 * matches go to the context's basePKs, and ambiguous or missing ones go to bizBasePKs with an
 * error text after a QueryImportBasedata event may rewrite them. It then loads the resolved ids
 * not yet cached into the context's baseObjs and clears the pending maps. execSetValue later reads
 * those context caches through convertWebApiValue, so search values only resolve if endParseValue
 * ran first; an id missing from the cache is loaded on its own.
 */
package kd.bos.form.operate.webapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.datamodel.BasedataItem;
import kd.bos.entity.datamodel.events.ModelEventProxy;
import kd.bos.entity.datamodel.events.QueryImportBasedataEventArgs;
import kd.bos.entity.filter.FilterUtil;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.IBaseDataService;
import kd.bos.service.ServiceFactory;

/**
 *
 * *从WebAPI获得的转换
 *
 */

class ApiBasedataPropConverter extends ApiPropConverter {

    /**
     * Default data type in buildBasedataItem, and the map key that selects the entity's number
     * property when no importprop is given.
     */
    protected static final String NUMBER = "number";
    private static final String ORG_NUMBER = "number";
    /**
     * Map key used when no number key is present; convertDefaultImportProp maps it to the entity's
     * name property.
     */
    private static final String ORG_NAME = "name";
    /**
     * 资源文件ID
     */
    private static final String BOS_FORM_CORE = "bos-form-core";
    /**
     * 待查询的基础资料条件，可能会有多个字段取同一组基础资料数据。
     * 先全部保存好，执行时再去查。
     * {查询条件, 查询值集合}
     */
    private Map<BasedataItem,Set<String>> searchItems = new ConcurrentHashMap<>();

    /**
     * 待缓存基础资料数据
     */
    private Map<BasedataEntityType, Set<Object>> searchPKs = new ConcurrentHashMap<>();


    public BasedataProp getBasedataProp() {
        return (BasedataProp) getProp();
    }

    /**
     * The row argument is not used; the type always comes from the field's complex type, so every
     * row of this field shares one referenced type.
     */
    public BasedataEntityType getRefBDType(RowMapper row) {
        return (BasedataEntityType)((BasedataProp) getProp()).getComplexType();
    }

    public Map<BasedataItem, Set<String>> getSearchItems() {
        return searchItems;
    }

    public Map<BasedataEntityType,  Set<Object>> getSearchPKs() {
        return searchPKs;
    }

    /**
     * Returns a fresh empty map on each call; loaded objects are kept in the context's baseObjs,
     * keyed by entity name.
     */
    @Deprecated
    public Map<BasedataItem, Map<Object, DynamicObject>> getBaseObjs() {
        return new HashMap<>();
    }

    /**
     * 取基础资料字段配置的使用组织字段名称
     * @return
     */
    public String getUserOrgPropName(){
        // Only IBasedataField properties carry a use-org property name; other properties yield
        // null, and callers then fall back to the main org.
        if(getProp() instanceof IBasedataField){
            return ((IBasedataField)getProp()).getOrgProp();
        }else {
            return null;
        }
    }

    /**
     * 取行数据中，基础资料字段使用组织的INFO
     * @return 使用组织ID
     */
    public Long getUseOrgId(RowMapper row) {
        // Resolution order is the field's own org property, then the model's main org property;
        // with neither, 0 is returned, which queryBasePk treats as no org restriction.
        String useOrgPropKey = this.getUserOrgPropName();
        if (StringUtils.isBlank(useOrgPropKey)) useOrgPropKey = getContext().getModel().getDataEntityType().getMainOrg(); //默认值
        if (StringUtils.isBlank(useOrgPropKey)) return 0L;
        // When the org property is the main org, the context's main org id is used instead of
        // reading the row.
        if (StringUtils.equals(useOrgPropKey, getContext().getModel().getDataEntityType().getMainOrg()))
            return getContext().getMainOrgId();
        Object orgVal = row.getValueFromSourceObj(useOrgPropKey, true);
        if (orgVal == null) return 0L;
        if (orgVal instanceof DynamicObject) return (Long) ((DynamicObject) orgVal).getPkValue();
        // A map such as {"id":"100"} yields 100 through Long.valueOf; a map without "id", or with
        // a null id, falls through to 0.
        if (orgVal instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) orgVal;
            if (map.containsKey("id")) {
                Object id = map.get("id");
                if (id instanceof Long) return (Long) id;
                if (id != null) return Long.valueOf(id.toString());
            }
        }
        // Any other shape, for example a plain number string, gives 0, so no org filter is applied
        // for this field.
        return 0L;
    }

    @Override
    public int getConvertSeq() {
        return ApiPropConvertSeq.BasedataProp.getValue();
    }

    @Override
    public void beginParseValue(RowMapper rowMapper,  Object anImportValue) {
        // Keeps the row so queryBasePk can hand it to the QueryImportBasedata event; only the most
        // recently parsed row is held.
        this.rowMapper = rowMapper;
        addSearchItem(rowMapper, anImportValue);
    }

    @Override
    public void endParseValue() {
        // Primary keys found by the searches are added to searchPKs before objects are loaded, so
        // these two calls must run in this order.
        try{
            loadBasePKsFromDB();
            loadBaseObjsFromDB();
            // Pending maps are cleared only when both loads succeed; a KDBizException leaves them
            // filled and is recorded as an error without a row index.
            this.searchItems.clear();
            this.searchPKs.clear();
        }catch(KDBizException bizException) {
            getContext().addErrorInfo(bizException.getMessage());
        }

    }

    @Override
    protected void execSetValue(RowMapper rowMapper, DynamicObject activeRow, Object srcVal) {
        try {
            Object targetVal = convertWebApiValue(rowMapper, srcVal);
            // Only null or a loaded object is written. An id whose object could not be loaded, or
            // a non-map source value returned unchanged, leaves the field untouched.
            if(targetVal==null || targetVal instanceof DynamicObject){
                if(getContext().isCheckImportable()) {
                    ((IFieldHandle) getProp()).setFieldValueForWebApi(getContext().getModel(), activeRow, targetVal);
                }else{
                    ((IFieldHandle) getProp()).setFieldValueForWebApi(getContext().getModel(), activeRow, targetVal, false);
                }
            }

        }catch(KDBizException bizException) {
            // Business errors are tied to the source row, so the remaining rows are still
            // processed.
            getContext().addErrorInfo(rowMapper.getExcelRowIndex(), bizException.getMessage());
        }
    }

    /**
     * 构建基础资料对象
     * @param val
     */
    protected BasedataItem buildBasedataItem(RowMapper rowMapper, Object val) {
        // Only map values can describe a search; strings and other types return null here.
        if (val == null || !(val instanceof Map)) return null;
        BasedataEntityType bdType = getRefBDType(rowMapper);
        if(bdType == null) return null;
        String searchKey = null, searchValue = null, dataType = NUMBER;
        if (val instanceof Map) {
            Map<String,String> map = ((Map<String, String>) val);
            // A map carrying a non-blank "id" is resolved by primary key through addSerchId, so no
            // search condition is built for it.
            if(!StringUtils.isBlank(((Map<String, Object>) val).get("id"))) return null; //传入id时不构建查询条件
            // An explicit importprop names both the property to search and the map key that holds
            // its value, e.g. {"importprop":"name","name":"Box"} searches name = Box. It is used
            // unchanged, without convertDefaultImportProp.
            String importprop = map.get("importprop");
            if(StringUtils.isBlank(importprop)) {
                // Without importprop, number wins when present; otherwise name is used even if it
                // is absent, which gives a null search value that loadBasePKsFromDB maps to a null
                // primary key.
                importprop = map.containsKey(NUMBER) ? NUMBER : ORG_NAME;
                BasedataEntityType refPropType = (BasedataEntityType) getBasedataProp().getComplexType();
                dataType = convertDefaultImportProp(refPropType, importprop);
            }else{
                dataType = importprop;
            }
            // 找No-pk字段对应的值
            searchValue = map.get(importprop);
        }
        MasterBasedataProp masterIdProp = null;
        BasedataEntityType refMasterType = null;
        // For a referenced type with masterid type 2 whose master id property exists, the search
        // goes through that property, e.g. property "masterid" and data type "number" give
        // "masterid.number".
        if (bdType.getMasteridType() == 2) {
            masterIdProp = (MasterBasedataProp) bdType.findProperty(bdType.getMasteridPropName());
            if (masterIdProp != null)   refMasterType = (BasedataEntityType) masterIdProp.getComplexType();
        }
        if (refMasterType == null) {
            searchKey = dataType;
        } else {
            searchKey = masterIdProp.getName() + "." + dataType;
        }
        if (StringUtils.isBlank(searchKey))	return null;
        // The use org is stored in the item so that queryBasePk can add the org's base data filter
        // to the query.
        Long useOrgId = getUseOrgId(rowMapper);
        return new BasedataItem(this.getProp().getName(), bdType.getName(), bdType, useOrgId, searchKey, searchValue);
    }

    protected String convertDefaultImportProp(BasedataEntityType refPropType, String importprop) {
        //默认字段
        if (ORG_NAME.equals(importprop)) {
            // name maps to the entity's name property; any other value, including number, maps to
            // its number property.
            importprop = refPropType.getNameProperty();
        } else {
            importprop = refPropType.getNumberProperty();
        }
        return importprop;
    }


    /**
     * 无pk基础资料字段 -将字符串放入缓存
     * @param rowMapper
     * @param value
     */
    protected void addSearchItem(RowMapper rowMapper, Object value) {
        // A map with an id goes straight to the primary-key list and skips the search path
        // entirely.
        if(addSerchId(rowMapper,value)) return;
        BasedataItem item = buildBasedataItem(rowMapper, value);
        if(item == null)	return;
        // A value already resolved by an earlier row is not searched again; this check runs while
        // the item still carries its value.
        if (getContext().getBasePKs().containsKey(item)) return;
        //删除item中的值，之为每个值的二次缓存准备可用的key.
        String searchValue = item.getSearchValue();
        item.setSearchValue(null);
        // Values for one condition are collected in a set, so the same value arriving from several
        // rows is queried only once.
        if (!getSearchItems().containsKey(item)) {
            Set<String> searchValues = new HashSet<String>();
            this.getSearchItems().put(item, searchValues);
        }
        this.getSearchItems().get(item).add(searchValue); // 可能会有多个字段值
    }

    protected boolean addSerchId(RowMapper rowMapper, Object value) {
        // Returns true only when the value is a map with a non-blank id and the field has a
        // referenced type; the caller then builds no search condition.
        if(!(value instanceof Map))   return false;
        Object id = null;
        if (value instanceof Map) {
            Map<String,Object> map = ((Map<String, Object>) value);
            id = map.get("id");
            if(StringUtils.isBlank(id)) return false;
        }
        BasedataEntityType bdType = getRefBDType(rowMapper);
        if(bdType == null) return false;
        // Ids are grouped per referenced type, so loadBaseObjsFromDB can load each type with one
        // call.
        if (!getSearchPKs().containsKey(bdType)) {
            this.getSearchPKs().put(bdType, new HashSet<Object>());
        }
        this.getSearchPKs().get(bdType).add(id);
        return true;
    }

    /**
     * 非唯一数据、主键数据，基于查询条件进行查询
     */
    private void loadBasePKsFromDB() {
        if (getSearchItems().isEmpty()) return;
        IBaseDataService baseDataService = (IBaseDataService) getContext().getModel().getService(IBaseDataService.class);
        // These three buffers are shared across conditions and cleared after each queryBasePk
        // call, so each condition starts with empty results.
        List<Object> ids = new ArrayList<Object>(200);
        Map<BasedataItem, List<Object>> map = new HashMap(200);
        List<String> searchValues2 = new ArrayList<>(200);
        // Iterates a snapshot of the pending conditions.
        Map<BasedataItem, Set<String>> tempSearchItems = new HashMap<BasedataItem, Set<String>>(getSearchItems());
        for (Map.Entry<BasedataItem, Set<String>> item : tempSearchItems.entrySet()) {
            BasedataItem basedataItem = item.getKey();
            Set<String> searchValues = item.getValue();
            for (String searchValue : searchValues) {
                // Each value gets its own key, built by copying the condition with that value;
                // this is the same form that basePKs is keyed by.
                BasedataItem basedataItem2 = new BasedataItem(basedataItem.getFieldKey(),
                        basedataItem.getEntityNumber(),
                        basedataItem.getRefBDType(),
                        basedataItem.getOrgId(),
                        basedataItem.getSearchKey(),
                        searchValue,
                        basedataItem.getBizTag()
                );
                //值是空，直接放入主键缓存
                if (StringUtils.isBlank(searchValue)) {
                    getContext().getBasePKs().put(basedataItem2, null);
                    continue;
                }
                //主键中不存在该查询值，放入待查询中
                if (!getContext().getBasePKs().containsKey(basedataItem2)) {
                    searchValues2.add(searchValue);
                }
            }
            // Conditions whose values were all blank or already resolved run no query.
            if (searchValues2.isEmpty()) continue;
            queryBasePk(baseDataService, basedataItem, map, ids, searchValues2);
            searchValues2.clear();
            ids.clear();
            map.clear();
        }
    }

    private void queryBasePk(IBaseDataService baseDataService, BasedataItem basedataItem,
                             Map<BasedataItem, List<Object>> searchResult, List<Object> ids, List<String> searchValues) {
        // The filters start with the value condition and any permission filters; the org
        // restriction is added below.
        ApiFilter filters = buildBaseDataFilter(basedataItem, searchValues);
        Set<Object> bdIdsForOrg = null;
        QFilter orgFilter= null;
        // An org id of 0 or null means there is no use-org restriction.
        if(basedataItem.getOrgId() != null && Long.compare(basedataItem.getOrgId(),0L) !=0 ) {
            orgFilter = baseDataService.getBaseDataFilter(basedataItem.getEntityNumber(), basedataItem.getOrgId());
        }

        // When the org filter is an id IN set, it is applied in memory to the query rows instead
        // of being sent to the database, and no org description is added to the error texts.
        if(orgFilter!=null && StringUtils.equals(orgFilter.getProperty(),"id") && StringUtils.equals(orgFilter.getCP(),"in") && orgFilter.getValue() instanceof Set){
            //过滤条件为id = in () 时，转换为bdIdsForOrg,后续不再作为过滤条件使用
            bdIdsForOrg = (Set<Object>) orgFilter.getValue();
            orgFilter = null;
        }
        if(orgFilter != null) {
            filters.getFilters().add(orgFilter);
            // This description feeds both error builders; buildExistError numbers it as reason 3.
            filters.getCommonfilterDesc().add(String.format(ResManager.loadKDString("该基础资料在使用组织“内码=%s”或者其下级组织中", "ApiBasedataPropConverter_6", BOS_FORM_CORE),basedataItem.getOrgId()));
        }

        Map<BasedataItem, Object> basePKs = getContext().getBasePKs();
        Map<BasedataItem, BizBasedataPk> bizBasePKs = getContext().getBizBasePKs();
        ORM orm = ORM.create();
        // Only id and the search column are read, e.g. "id,masterid.number".
        String fields = "id," + basedataItem.getSearchKey();
        try (DataSet ds = orm.queryDataSet("ApiBasedataPropConverter.loadBasePKsFromDB()", basedataItem.getEntityNumber(), fields, filters.toArray(), "")) {
            //复制待查询的值列表
            Set<String> notExistValues = new HashSet<>(searchValues);

            Iterator<Row> rows = ds.iterator();
            for(;rows.hasNext();){
                Row row = rows.next();
                Object pkValue = row.get("id");
                // The row's value of the search column rebuilds the per-value key, so a row found
                // for A001 is counted under A001.
                String searchValue = row.getString(basedataItem.getSearchKey());

                //IN过滤条件，筛掉不存在的id
                if(bdIdsForOrg != null && !bdIdsForOrg.contains(pkValue)) continue;
                // 缓存查询的数据（value, id）到searchResult中
                BasedataItem basedataItem2 = new BasedataItem(basedataItem.getFieldKey(),
                        basedataItem.getEntityNumber(),
                        basedataItem.getRefBDType(),
                        basedataItem.getOrgId(),
                        basedataItem.getSearchKey(),
                        searchValue, basedataItem.getBizTag()
                );
                if (!searchResult.containsKey(basedataItem2)) {
                    searchResult.put(basedataItem2, new ArrayList<>(4));
                }
                // Several rows for one value accumulate, e.g. two records numbered A001 give a
                // list of two ids.
                searchResult.get(basedataItem2).add(pkValue);
                // Values with at least one kept row are removed from this set; rows skipped by the
                // in-memory org ids do not count, so such values are treated as missing.
                notExistValues.remove(searchValue);
            }

            //一条则放入主键，多条留待自定义事件进行二次过滤
            Iterator<Map.Entry<BasedataItem, List<Object>>> searchResultIterator = searchResult.entrySet().iterator();
            while(searchResultIterator.hasNext()) {
                Map.Entry<BasedataItem, List<Object>> entry = searchResultIterator.next();
                List<Object> pkIds = entry.getValue();
                // A single match is final: it goes into basePKs and leaves searchResult, so the
                // event below sees only ambiguous and missing values.
                if (pkIds.size() == 1) {
                    ids.add(pkIds.get(0));
                    basePKs.put(entry.getKey(), pkIds.get(0));
                    searchResultIterator.remove();
                }
            }
            //将不存在的数据也放入待校验结果中，后面根据该key添加错误信息。
            for (String v : notExistValues) {
                BasedataItem basedataItem2 = new BasedataItem(basedataItem.getFieldKey(),
                        basedataItem.getEntityNumber(),
                        basedataItem.getRefBDType(),
                        basedataItem.getOrgId(),
                        basedataItem.getSearchKey(),
                        v, basedataItem.getBizTag()
                );
                // Missing values get an empty list so they still reach the event and then
                // buildExistError.
                searchResult.put(basedataItem2, new ArrayList<>());
            }
        }

        // 触发自定义事件，对未确定的结果进行二次处理
        ModelEventProxy modelEventProxy = this.getContext().getModelEventProxy();
        // Handlers can rewrite the result lists, which are read again below; the event carries the
        // last row kept by beginParseValue.
        if (modelEventProxy != null) {
            QueryImportBasedataEventArgs evt = new QueryImportBasedataEventArgs(rowMapper, searchResult);
            modelEventProxy.fireQueryImportBasedata(evt);
        }

        // 根据查询的数据记录个数记录结果或错误信息
        for (Map.Entry<BasedataItem, List<Object>> item : searchResult.entrySet()) {
            List<Object> pkIds = item.getValue();
            // A list set to null records nothing, so that value ends up in neither basePKs nor
            // bizBasePKs.
            if (pkIds == null) continue;
            // Exactly one id after the event is accepted without error, and its object is
            // scheduled for loading.
            if (pkIds.size() == 1) {
                bizBasePKs.put(item.getKey(), new BizBasedataPk(pkIds.get(0)));
                ids.add(pkIds.get(0)); // 需要查询基础资料对象数据
                continue;
            }
            if (pkIds.size() > 1) {        // ==将查询的情况存入查询后结果中biz，后面校验的时候根据biz进行校验结果
                bizBasePKs.put(item.getKey(), new BizBasedataPk(pkIds, buildRepeatError(item, filters)));
                continue;
            }
            // An empty list means no row matched the value under the filters and the in-memory org
            // ids, and the not-found message is recorded.
            bizBasePKs.put(item.getKey(), new BizBasedataPk(pkIds, buildExistError(item, filters)));
        }

        // Accepted ids are merged into searchPKs under the referenced type, ready for
        // loadBaseObjsFromDB.
        if (!getSearchPKs().containsKey(basedataItem.getRefBDType())) {
            this.getSearchPKs().put(basedataItem.getRefBDType(), new HashSet<Object>(ids.size()));
        }
        this.getSearchPKs().get(basedataItem.getRefBDType()).addAll(ids);
    }


    private void loadBaseObjsFromDB() {
        if (getSearchPKs().isEmpty())   return;
        // One reusable id buffer, cleared after each type has been loaded.
        Set<Object> ids = new HashSet<Object>(1000);
        Map<BasedataEntityType, Set<Object>> tempSearchPKs = new HashMap< BasedataEntityType, Set<Object>>(getSearchPKs());
        for (Map.Entry< BasedataEntityType, Set<Object>> item : tempSearchPKs.entrySet()) {
             BasedataEntityType bdType = item.getKey();
            Set<Object> pks = item.getValue();
            // Without a cache for the type, every pk is loaded; otherwise only pks not yet cached
            // are loaded, so many rows that refer to one record load it once.
            if (!getContext().getBaseObjs().containsKey(bdType.getName()))   ids.addAll(pks);
            else {
                for (Object id : item.getValue()) {
                    if (!getContext().getBaseObjs().get(bdType.getName()).containsKey(id))    ids.add(id);
                }
            }
            if (ids.isEmpty())  continue;
            // Ids that loadFromCache does not return are not cached here, so loadFromLocalCache
            // tries them once more and then records the miss.
            Map<Object, DynamicObject> objs = BusinessDataReader.loadFromCache(ids.toArray(), bdType);
            // Objects are cached per entity name, the same key that loadFromLocalCache reads.
            if (!getContext().getBaseObjs().containsKey(bdType.getName())) getContext().getBaseObjs().put(bdType.getName(), new HashMap<Object, DynamicObject>(objs.size()));
            getContext().getBaseObjs().get(bdType.getName()).putAll(objs);
            ids.clear();
        }
    }

    private DynamicObject loadFromLocalCache( BasedataEntityType refBDType, Object id) {
        // The id is passed through convertPKValueType before any lookup, and the converted value
        // is the key used for both the cache and the miss record.
        Object pkId = getBasedataProp().convertPKValueType( refBDType, id);                            // 2. 从缓存中取基础资料
        if(getContext().getBaseObjs().containsKey(refBDType.getName())) {
            if(getContext().getBaseObjs().get(refBDType.getName()).containsKey(pkId))
                return getContext().getBaseObjs().get(refBDType.getName()).get(pkId);
        }
        if(getContext().existPkIdsWithOutInDB(refBDType, pkId)) return null; // 已查询过，数据库中无此ID
        Map<Object, DynamicObject> objs = BusinessDataReader.loadFromCache(new Object[]{ pkId}, refBDType);
        if(!getContext().getBaseObjs().containsKey(refBDType.getName()))
            getContext().getBaseObjs().put(refBDType.getName(), new HashMap<>());
        getContext().getBaseObjs().get(refBDType.getName()).putAll(objs);
        if(objs.containsKey(pkId))  return objs.get(pkId);
        // The miss is recorded so later rows with the same id skip the database.
        getContext().recordPkIdsWithOutInDB(refBDType, pkId);
        return null;
    }


    /**
     * 构建基础资料过滤信息
     */
    protected ApiFilter buildBaseDataFilter(BasedataItem basedataItem, List<String> searchValues2) {
        ApiFilter apiFilter =  new ApiFilter();
        StringBuilder sb = new StringBuilder();
        for (String value : searchValues2) {
            BasedataEntityType baseType = basedataItem.getRefBDType();
            //区分不同的数据构造Key
            BasedataItem item = new BasedataItem(basedataItem.getFieldKey(),
                    basedataItem.getEntityNumber(),
                    basedataItem.getRefBDType(),
                    basedataItem.getOrgId(),
                    basedataItem.getSearchKey(),
                    value, basedataItem.getBizTag()
            );
            // Each value gets a description such as "Number=A001", or the display name followed by
            // the empty text for a blank value; the error builders look these up by the per-value
            // key.
            sb.setLength(0); //每个值重置字符串的可用长度
            sb.append(getDisplayName(baseType, basedataItem.getSearchKey()));
            if (StringUtils.isNotBlank(value)) {
                sb.append("=")
                        .append(value);
            } else {
                sb.append(ResManager.loadKDString("为空", "ApiBasedataPropConverter_12", BOS_FORM_CORE));
            }

            apiFilter.getSearchName().put(item, getDisplayName(baseType, basedataItem.getSearchKey()));
            apiFilter.getFilterDesc().put(item, sb.toString());

        }
        // One value uses =, several use in, e.g. [A001, A002] gives searchKey in (A001, A002).
        if(searchValues2.size() == 1) {
            apiFilter.getFilters().add(new QFilter(basedataItem.getSearchKey(), "=", searchValues2.get(0)));
        }else {
            apiFilter.getFilters().add(new QFilter(basedataItem.getSearchKey(), "in", searchValues2));
        }

        // With basedata permission checking on, the field's F7 filters and the current user's data
        // rule for this field are added, so records the user could not pick are reported as
        // missing.
        if(getContext().isCheckBasedataPerm()) {
            //导入时无法获取字段的权限，这里查询字段的前置过滤
            IDataEntityProperty baseProp = getContext().getModel().getProperty(basedataItem.getFieldKey());
            List<QFilter> fieldFilters = FilterUtil.buildBaseDataF7QFilters((IBasedataField) baseProp, getContext().getModel(), null,
                    basedataItem.getEntityNumber(), new ArrayList<>(), "47150e89000000ac", true);
            PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
            // The user id from the request context must be numeric, since Long.parseLong throws
            // otherwise.
            QFilter qfilter = permissionService.getDataRuleForBdProp(Long.parseLong(RequestContext.get().getUserId()), null, getContext().getModel().getDataEntityType().getName(), basedataItem.getFieldKey());
            if (qfilter != null) {
                fieldFilters.add(qfilter);
            }
            if(fieldFilters != null){
                apiFilter.getFilters().addAll(fieldFilters);
            }
        }

        return apiFilter;
    }


    // #region 基础资料接口转换
    protected Object convertWebApiValue(RowMapper rowMapper, Object srcVal) {
        // Non-map values are returned unchanged, and execSetValue does not write them.
        if (srcVal == null || !(srcVal instanceof Map))  return srcVal;
        Object id = null;
        DynamicObject obj = null;
        BasedataItem basedataItem = buildBasedataItem(rowMapper, srcVal);
        // A null item means the map had an id, or there was no referenced type or search key; only
        // an id can be used then.
        if(basedataItem == null ) {
            // 未构建查询条件时，只能直接取传入的id
            if(!(srcVal instanceof Map) || !((Map<String, Object>)srcVal).containsKey("id")) {
                String errMsg = ResManager.loadKDString("【%s】未传入合法值，请传入id、number或name", "ApiBasedataPropConverter_1", BOS_FORM_CORE);
                getContext().addErrorInfo(rowMapper.getExcelRowIndex(), String.format(errMsg, getProp().getDisplayName().toString()));
                return null;
            }
            id = ((Map<String, Object>)srcVal).get("id");
        }

        else if (getContext().getBasePKs().containsKey(basedataItem)) {
            // The key includes the search value, e.g. number A001, which matches the per-value
            // keys stored during endParseValue; a blank value maps to null here.
            id = getContext().getBasePKs().get(basedataItem);		// 缓存中取ID
        }else{
            String oldFieldKey  = null;
            // 引用的基础资料就是当前单据时，先以单据名称作为字段标识在缓存中尝试，
            // 取不到再还原为原字段标识
            if(StringUtils.equalsIgnoreCase(basedataItem.getEntityNumber(), getContext().getModel().getDataEntityType().getName())) {
                oldFieldKey = basedataItem.getFieldKey();
                // The item's field key is changed in place and is put back only when the
                // bizBasePKs lookup under the entity name also finds nothing.
                basedataItem.setFieldKey(getContext().getModel().getDataEntityType().getName());
                if(getContext().getBasePKs().containsKey(basedataItem)){
                    id = getContext().getBasePKs().get(basedataItem);
                }
            }

            if(id == null) {
                // Values left ambiguous or missing are kept in bizBasePKs together with an error
                // text.
                BizBasedataPk bizPk = getContext().getBizBasePKs().get(basedataItem);
                // 字段属性进行尝试
                if(bizPk == null && oldFieldKey != null) {
                    basedataItem.setFieldKey(oldFieldKey);
                    bizPk = getContext().getBizBasePKs().get(basedataItem);
                }
                if(bizPk != null) {
                    // A stored error is reported against this row, and no value is set.
                    if(bizPk.getError() != null) {
                        getContext().addErrorInfo(rowMapper.getExcelRowIndex(), bizPk.getError());
                        return null;
                    }
                    id = bizPk.getPk();
                }
            }
        }

        if(id != null) {
            BasedataEntityType bdType = null;
            // Without a search item, the type comes from the field, since the id came straight
            // from the map.
            if(basedataItem == null) bdType=getRefBDType(rowMapper);
            else bdType = basedataItem.getRefBDType();
            obj = loadFromLocalCache(bdType, id);            // 2. 从缓存中取基础资料
        }

        // 3. 完成导入
        if (obj != null)		   return obj;
        // An id whose object was not found is returned as it is, and execSetValue does not write
        // it.
        return id; // 未找到使用ID
    }


    // #endregion
    // #region 导入错误信息

    /**
     * 构建重复数据错误信息
     *
     * @param searchResult
     *            查询条件和结果
     * @param filters
     *            查询条件表达
     * @return String 错误信息
     */
    private String buildRepeatError(Map.Entry<BasedataItem, List<Object>> searchResult, ApiFilter filters) {
        StringBuilder sb = new StringBuilder();
        BasedataItem item = searchResult.getKey();
        sb.append(filters.getFilterDesc().get(item));
        // Common descriptions, such as the use-org condition, are joined after the value
        // description with full-width commas.
        for (String msg : filters.getCommonfilterDesc()) {
            sb.append('，').append(msg);
        }

        sb.append('，')
                .append(ResManager.loadKDString("符合F7过滤条件", "ApiBasedataPropConverter_7", BOS_FORM_CORE));
        // The field's display name is taken from the model's own entity, not from the referenced
        // type.
        String displayName = getDisplayName(getContext().getModel().getDataEntityType(), item.getFieldKey());
        // Shows at most three duplicate ids: five ids print the first three followed by an
        // ellipsis.
        return String
                .format(
                        ResManager.loadKDString("“%s”的%s在系统中不唯一，重复的%s内码：%s",
                                "ApiBasedataPropConverter_0",
                                BOS_FORM_CORE), sb.toString(), displayName,
                        displayName,
                        searchResult.getValue().size() > 3 ? searchResult.getValue().subList(0, 3) + "……"
                                : searchResult.getValue());
    }

    /**
     * 取基础资料字段使用组织属性名；如果空，取目标模型的主使用组织字段名。
     * @return
     */
    private String getUseOrgPropNameOrDefault(){
        // Same fallback as the first step of getUseOrgId: the field's org property, else the
        // model's main org property, which may still be blank.
        String useOrgPropKey = this.getUserOrgPropName();
        if (StringUtils.isBlank(useOrgPropKey)) useOrgPropKey = getContext().getModel().getDataEntityType().getMainOrg(); //默认值
        return useOrgPropKey;
    }

    private  String getDisplayName(EntityType entityType, String propKey ) {
        // id and pid are not looked up as properties and get fixed localized labels.
        if ("id".equals(propKey)) {
            return ResManager.loadKDString("内码", "ApiBasedataPropConverter_13", BOS_FORM_CORE);
        } else if ("pid".equals(propKey)) {
            return ResManager.loadKDString("上级内码", "ApiBasedataPropConverter_14", BOS_FORM_CORE);
        }
        IDataEntityProperty prop = EntityTypeUtil.getDataEntityProperty(propKey, entityType, false);
        // An unknown or unlabeled property falls back to the raw key, so messages still name what
        // was searched.
        if (prop == null)   return propKey;
        LocaleString displayName = prop.getDisplayName();
        return displayName != null && StringUtils.isNotBlank(displayName.toString()) ? displayName.toString() : propKey;
    }


    /**
     * 构建基础资料不存在错误信息
     *
     * @param searchResult
     *            查询条件和结果
     * @param filters
     *            查询条件表达
     * @return String 错误信息
     */
    private String buildExistError(Map.Entry<BasedataItem, List<Object>> searchResult, ApiFilter filters) {
        BasedataItem item = searchResult.getKey();
        StringBuilder sb = new StringBuilder(

                String.format(ResManager.loadKDString(
                        "“%1$s”下“%2$s”", "ApiBasedataPropConverter_8", BOS_FORM_CORE),
                        getDisplayName(getContext().getModel().getDataEntityType(), item.getFieldKey()),
                        filters.getFilterDesc().get(item))

        );

        // Reasons 1 and 2 are fixed: a wrong value for the searched property, and a record that
        // does not meet the field's query condition.
        sb.append(
                ResManager.loadKDString("引入不成功。可能的原因是：1、",
                        "ApiBasedataPropConverter_9", BOS_FORM_CORE))
                .append(String.format(ResManager.loadKDString("%1$s不正确；2、不符合基础资料字段查询条件",
                        "ApiBasedataPropConverter_10", BOS_FORM_CORE),
                        filters.getSearchName().get(item)));

        // Further reasons are numbered from 3, one per common description; for example, a use-org
        // condition becomes reason 3 with the not-exist-or-no-permission suffix.
        int i = 3;
        for (String msg : filters.getCommonfilterDesc()) {
            sb.append('；').append(i++).append('、').append(msg).append(ResManager.loadKDString("不存在或没有使用权限",
                    "ApiBasedataPropConverter_11", BOS_FORM_CORE));
        }
        // The message ends with a full-width period.
        sb.append('。');
        return sb.toString();
    }
}
