/*
 * Turns flex-field values from an API payload into ids of saved flex data. getFlexValue handles
 * one FlexValueCacheKey at a time. It returns a cached id if there is one; otherwise it resolves
 * each item and saves the result through FlexService. Text items are set as given, and basedata
 * items are found by literal id, by the context's PK cache or by a database query. For bulk work,
 * getBaseValues first preloads basedata rows into a map keyed by entity and search value, and
 * getFlexValues then uses that map to build flex objects for many keys, batch-saves them per flex
 * type and caches the ids. The reader's cacheFlexValues and the context's basedata PK cache and
 * superior-org list are shared across calls.
 */
package kd.bos.form.operate.webapi;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.BasedataItem;
import kd.bos.entity.flex.FlexEntireData;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.flex.FlexService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.api.IOrgService;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.IBaseDataService;
import kd.bos.service.ServiceFactory;

class FlexValueReader {
    private static final String BOS_FORM_CORE = "bos-form-core";
    private static Log log = LogFactory.getLog(FlexValueReader.class);
    private static final String DEFAULT_ORGFUNCID = "16";

    /**
     * Supplies the main org id, the model, the shared BasedataItem-to-pk cache and the cached list
     * of the main org's superior orgs; every lookup in this class reads or fills it.
     */
    private ApiPropConvertContext context;

    /**
     * Maps each flex value key to the id returned when it was saved; it lives as long as this
     * reader, so the same item combination across many rows is saved once.
     */
    private Map<FlexValueCacheKey, Object> cacheFlexValues = new HashMap<>();

    public FlexValueReader(ApiPropConvertContext context) {
        this.context = context;
    }

    /**
     * 根据参数 得到对应的弹性域数据id
     * 已废弃，basePk 固定传 0
     * @param batadataProp 基础资料属性
     * @param flexProp 弹性域基类属性
     * @param flexEntityType 弹性域实体类型
     * @param flexValue 弹性域值
     * @return 包含弹性域数据id的JSON对象
     */
    @Deprecated
    public Object getFlexValue(BasedataProp batadataProp, FlexProp flexProp, FlexEntityType flexEntityType,
        Map<String, Object> flexValue) {
        return this.getFlexValue(batadataProp, flexProp, flexEntityType, flexValue, Integer.valueOf(0));
    }

    /**
     * 根据参数 得到对应的弹性域数据id
     * 先去flexdata缓存中找数据 如果没有 就组装弹性域数据并保存到数据库
     * @param batadataProp 基础资料属性
     * @param flexProp 弹性域基类属性
     * @param flexEntityType 弹性域实体类型
     * @param flexValue 弹性域值
     * @param basePk 基础资料的主键
     * @return 包含弹性域数据id的JSON对象，没有弹性域项时返回null
     */
    public Object getFlexValue(BasedataProp batadataProp, FlexProp flexProp, FlexEntityType flexEntityType,
        Map<String, Object> flexValue, Object basePk) {
        // The key combines the props, the flex type, the values and basePk; when it carries no
        // flex items there is nothing to save, so null is returned before any cache or database
        // work.
        FlexValueCacheKey cacheKey = FlexValueCacheKey.create(batadataProp, flexProp, flexEntityType, flexValue, basePk);
        if (cacheKey.getFlexItems().isEmpty()){
            return null;
        }
        //在缓存中取得数据 返回数据
        if (cacheFlexValues.containsKey(cacheKey)) {
            JSONObject jsonData = new JSONObject();
            jsonData.put("id", cacheFlexValues.get(cacheKey));
            log.info("----find flexdata from cache--cacheFlexValues.containsKey(" + batadataProp.getName() + ", "
                    + flexProp.getName() + ", " + basePk + ")");
            return jsonData;
        }

        log.info("kd.bos.form.operate.webapi.FlexValueReader.getFlexValue----flexdata缓存无效！！");
        // getFlexItems and getFlexItemValues are parallel lists, so index i pairs each item name
        // with its raw value; properties of other kinds are left unset.
        DynamicObject flexObject = new DynamicObject(flexEntityType);
        Long mainOrgId = context.getMainOrgId();
        for (int i = 0; i < cacheKey.getFlexItems().size(); i++) {
            String itemPropName = cacheKey.getFlexItems().get(i);
            IDataEntityProperty flexItemProp = flexEntityType.findProperty(itemPropName);
            if (flexItemProp instanceof TextProp) {
                // 文本弹性域直接赋值
                flexObject.set(flexItemProp, cacheKey.getFlexItemValues().get(i));
            } else if (flexItemProp instanceof BasedataProp) {
                // <searchKey=searchValue> 格式
                String[] fv = StringUtils.split(cacheKey.getFlexItemValues().get(i), ":=");
                // fv[0] is used as the search key and fv[1] as the search value for the rest of
                // this branch.
                BasedataProp flexItemBaseProp = (BasedataProp)flexItemProp;
                // The BasedataItem, built from prop name, base entity, main org and the search
                // pair, is the key into context.getBasePKs(), so the same search under the same
                // org reuses a pk found earlier by either path.
                BasedataItem basedataItem =
                    new BasedataItem(flexItemProp.getName(), flexItemBaseProp.getBaseEntityId(),
                        (BasedataEntityType)flexItemBaseProp.getComplexType(), mainOrgId, fv[0], fv[1]);
                BasedataEntityType type = (BasedataEntityType)flexItemBaseProp.getComplexType();
                String forbidStatusKey = type.getForbidStatus();
                Object flexItemId = null;
                // The id comes from one of three sources: a literal id, parsed to match the
                // primary key type (for example "id" with "12345" on a LongProp key gives 12345L,
                // and a non-numeric value throws NumberFormatException); the shared PK cache; or a
                // query.
                if ("id".equals(fv[0])) {
                    if (type.getPrimaryKey() instanceof LongProp) {
                        flexItemId = Long.parseLong(fv[1]);
                    } else {
                        flexItemId = fv[1];// 字符型主键
                    }
                } else if (context.getBasePKs().containsKey(basedataItem)) {
                    flexItemId = context.getBasePKs().get(basedataItem);
                } else {
                    String entityName = basedataItem.getEntityNumber();
                    String selectProperties = "id";

                    IBaseDataService baseDataService = (IBaseDataService)context.getModel().getService(IBaseDataService.class);
                    // The filters are search key equals value, the org's basedata filter when the
                    // main org is set and nonzero, forbid status not "0" when that field is stored
                    // in the database, and group equals the assistant type id for assistant data.
                    List<QFilter> filters = new ArrayList<>(3);
                    filters.add(new QFilter(basedataItem.getSearchKey(), "=", basedataItem.getSearchValue()));
                    if (mainOrgId != null && mainOrgId.longValue() != 0L) {
                        filters.add(baseDataService.getBaseDataFilter(entityName, mainOrgId));
                    }
                    if (StringUtils.isNotBlank(forbidStatusKey)
                        && !type.getProperty(forbidStatusKey).isDbIgnore()) {
                        filters.add(new QFilter(forbidStatusKey, "!=", "0"));
                    }

                    if (flexItemProp instanceof AssistantProp) {
                        AssistantProp assistantProp = (AssistantProp)flexItemProp;
                        filters.add(new QFilter("group", "=", Long.parseLong(assistantProp.getAsstTypeId())));
                        basedataItem.setBizTag(assistantProp.getAsstTypeId());
                    }
                    // load is used with only "id" selected, so just the pk of each match is needed
                    // here.
                    DynamicObject[] objectArr =
                        load(entityName, selectProperties, filters.toArray(new QFilter[] {}));
                    // Zero matches and more than one match both fail; only a single match is
                    // accepted, and its pk is stored in the context cache for later rows.
                    if (objectArr == null || objectArr.length == 0) {
                        throw new KDBizException(
                            ResManager.loadKDString("弹性域属性“", "FlexValueReader_0", "bos-form-core", new Object[0])
                                + flexProp.getDisplayName() + "."
                                + flexItemBaseProp.getDisplayName().toString()
                                + ResManager.loadKDString("”找不到启用的数据：", "FlexValueReader_1", "bos-form-core", new Object[0])
                                + fv[1]);
                    }
                    if (objectArr != null && objectArr.length > 1) {
                        throw new KDBizException(
                            String.format(
                                ResManager.loadKDString("弹性域属性“%s.%s”, " + "根据%s=%s找到多条记录", "FlexValueReader_2",
                                    "bos-form-core", new Object[0]),
                                flexProp.getDisplayName(), flexItemBaseProp.getDisplayName().toString(),
                                basedataItem.getSearchKey(), basedataItem.getSearchValue()));
                    }
                    DynamicObject idObject = (objectArr != null && objectArr.length > 0) ? objectArr[0] : null;
                    if (idObject != null) {
                        flexItemId = idObject.getPkValue();
                        context.getBasePKs().put(basedataItem, flexItemId);
                    }
                }
                // Every id, including ones taken straight from the payload or the PK cache that
                // bypassed the query filters, is loaded here to confirm it exists and its forbid
                // status is not "0".
                if (StringUtils.isNotBlank(flexItemId)) {
                    Map<Object, DynamicObject> rets =
                        BusinessDataReader.loadFromCache(new Object[]{flexItemId}, type);
                    DynamicObject flexItemObj = rets.get(flexItemId);
                    if (flexItemObj == null || (!StringUtils.isBlank(forbidStatusKey)
                        && "0".equals(flexItemObj.getString(forbidStatusKey)))) {
                        throw new KDBizException(
                            ResManager.loadKDString("弹性域属性“", "FlexValueReader_0", "bos-form-core", new Object[0])
                                + flexProp.getDisplayName() + "."
                                + flexItemBaseProp.getDisplayName().toString()
                                + ResManager.loadKDString("”数据不存在：", "FlexValueReader_1", "bos-form-core", new Object[0])
                                + fv[1]);
                    }
                    // Both the object reference and its "_id" companion field are set, so the
                    // saved flex data carries the pk.
                    flexObject.set(flexItemProp, flexItemObj);
                    flexObject.set(flexItemProp.getName() + "_id", flexItemObj.getPkValue());
                    // Only assistant data is checked further, against the main org and its
                    // superior orgs.
                    this.validataAssistantPropWithOrgFilter(context.getMainOrgId(), flexItemProp, flexItemObj, flexProp, flexItemBaseProp, fv);
                }
            }
        }

        //这里开始save弹性域的信息到数据库
        Object flexId = FlexService.save(flexEntityType, flexObject);
        // The id is cached only after a successful save; a KDBizException earlier in the loop
        // leaves the cache unchanged for this key.
        cacheFlexValues.put(cacheKey, flexId);
        JSONObject jsonData = new JSONObject();
        jsonData.put("id", flexId);
        log.info("----no cache found, save flexdata into db--(" + batadataProp.getName() + ", " + flexProp.getName()
                + ", " + basePk + ")--" + jsonData);
        return jsonData;
    }

    /**
     * 得到基础数据的值，并做了缓存
     */
    public void getBaseValues(Map<String, Map<Object, DynamicObject>> baseObjMap, String entityName,
        String searchKey, QFilter[] filters) {
        // Selects id plus the search key. For assistant data detail the main org field is added,
        // because getFlexPropOrgId later reads it from these loaded objects during validation.
        String searchProperties = "id, " + searchKey;
        // 辅助资料缓存查询key
        if ("bos_assistantdata_detail".equals(entityName)) {
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityName);
            searchProperties = searchProperties + ", " + dataEntityType.getMainOrg();
        }

        DynamicObject[] objectArr = load(entityName, searchProperties, filters);
        // The per-entity map is created on first use and reused, so repeated calls for one entity
        // accumulate rows, and a search value seen twice, even across calls, throws.
        Map<Object, DynamicObject> searchObject = baseObjMap.get(entityName);
        if (searchObject == null) {
            searchObject = new HashMap<>(16);
            baseObjMap.put(entityName, searchObject);
        }
        for (DynamicObject obj : objectArr) {
            Object searchValue = obj.get(searchKey);
            // Localized values are turned into strings so that later lookups with a plain string
            // search value can match them.
            if (searchValue instanceof OrmLocaleValue) {
                searchValue = searchValue.toString();
            }
            if (searchObject.containsKey(searchValue)) {
                throw new KDBizException(String.format(ResManager.loadKDString("弹性域属性%s=%s找到多条记录", "FlexValueReader_2",
                    "bos-form-core", new Object[0]), searchKey, searchValue));
            } else {
                searchObject.put(searchValue, obj);
            }
        }
    }

    /**
     * 批量插入弹性域填值统计
     */
    public void getFlexValues(Map<String, Map<Object, DynamicObject>> baseObjMap,
        Set<FlexValueCacheKey> fvCacheKeySet) {
        Long mainOrgId = context.getMainOrgId();
        Map<FlexEntityType, List<DynamicObject>> flexObjs = new HashMap<>();// 待插入弹性域填值数据
        Map<DynamicObject, FlexValueCacheKey> cacheKeyObjMap = new HashMap<>(16);
        for (FlexValueCacheKey cacheKey : fvCacheKeySet) {
            // Keys already saved by either path are skipped, so only new combinations reach the
            // batch save.
            if (cacheFlexValues.containsKey(cacheKey))
                continue;
            FlexEntityType flexEntityType = cacheKey.getflexType();
            DynamicObject flexObject = new DynamicObject(flexEntityType);
            // Links each built object back to its key so the ids produced by the batch save can be
            // cached under the right key.
            cacheKeyObjMap.put(flexObject, cacheKey);
            for (int i = 0; i < cacheKey.getFlexItems().size(); i++) {
                String itemPropName = cacheKey.getFlexItems().get(i);
                IDataEntityProperty flexItemProp = flexEntityType.findProperty(itemPropName);
                if (flexItemProp instanceof TextProp) {
                    // 文本弹性域直接赋值
                    flexObject.set(flexItemProp, cacheKey.getFlexItemValues().get(i));
                } else if (flexItemProp instanceof BasedataProp) {
                    // <searchKey=searchValue> 格式
                    String[] fv = StringUtils.split(cacheKey.getFlexItemValues().get(i), ":=");
                    BasedataProp flexItemBaseProp = (BasedataProp)flexItemProp;
                    BasedataItem basedataItem = new BasedataItem(flexItemProp.getName(),
                        flexItemBaseProp.getBaseEntityId(), (BasedataEntityType)flexItemBaseProp.getComplexType(),
                        mainOrgId, fv[0], fv[1]);

                    Object flexItemId = null;
                    if ("id".equals(fv[0])) {
                        BasedataEntityType type = (BasedataEntityType)flexItemBaseProp.getComplexType();
                        if (type.getPrimaryKey() instanceof LongProp) {
                            flexItemId = Long.parseLong(fv[1]);
                        } else {
                            flexItemId = fv[1];// 字符型主键
                        }
                    } else if (context.getBasePKs().containsKey(basedataItem)) {
                        flexItemId = context.getBasePKs().get(basedataItem);
                    } else {
                        // Unlike getFlexValue, nothing is queried here. It expects getBaseValues
                        // to have filled a map for this base entity, and a search value absent
                        // from that map throws.
                        Map<Object, DynamicObject> searchObject = baseObjMap.get(flexItemBaseProp.getBaseEntityId());
                        DynamicObject obj = searchObject.get(basedataItem.getSearchValue());
                        if (obj == null) {
                            throw new KDBizException(
                                ResManager.loadKDString("弹性域属性“", "FlexValueReader_0", "bos-form-core", new Object[0])
                                    + flexItemBaseProp.getDisplayName().toString()
                                    + ResManager.loadKDString("”找不到启用的数据：", "FlexValueReader_1", "bos-form-core",
                                        new Object[0])
                                    + fv[1]);
                        }
                        // This overload's message omits the flex property name, since this method
                        // has no FlexProp at hand.
                        this.validataAssistantPropWithOrgFilter(context.getMainOrgId(), flexItemProp, obj, flexItemBaseProp, fv);
                        flexItemId = obj.getPkValue();
                        context.getBasePKs().put(basedataItem, flexItemId);
                    }
                    String key = flexItemProp.getName() + "_id";
                    // Only the "_id" field is set in this path; the basedata object itself is not
                    // attached.
                    flexObject.set(key, flexItemId);
                }
            }
            // Objects are grouped by flex type so that each type is written with a single
            // batchSaveFlexData call.
            List<DynamicObject> list = flexObjs.get(flexEntityType);
            if (list == null) {
                list = new ArrayList<>();
                flexObjs.put(flexEntityType, list);
            }
            list.add(flexObject);
        }

        //按弹性域类型批量保存弹性域数据，并缓存生成的id
        for (Map.Entry<FlexEntityType, List<DynamicObject>> entry : flexObjs.entrySet()) {
            FlexEntityType fet = entry.getKey();
            List<DynamicObject> list = entry.getValue();
            List<FlexEntireData> flexEntireDatas = new ArrayList<>(10);
            Map<FlexValueCacheKey, FlexEntireData> map = new HashMap<>(16);
            for (DynamicObject obj : list) {
                FlexValueCacheKey fvc= cacheKeyObjMap.get(obj);
                FlexEntireData flexEntireData = new FlexEntireData();
                flexEntireData.setFlexData(fet, obj);
                flexEntireDatas.add(flexEntireData);
                map.put(fvc, flexEntireData);
            }
            // The generated ids are read back from each FlexEntireData after the batch call and
            // cached per key.
            FlexService.batchSaveFlexData(fet, flexEntireDatas);
            for (Map.Entry<FlexValueCacheKey, FlexEntireData> fvEntry : map.entrySet()) {
                cacheFlexValues.put(fvEntry.getKey(), fvEntry.getValue().getId());
            }
        }
    }

    /**
     * 拿到查询弹性域项基础资料的filter（禁用状态、辅助资料类别）
     */
    private List<QFilter> getFilter(BasedataProp flexItemProp){
        BasedataEntityType type = (BasedataEntityType)flexItemProp.getComplexType();
        String forbidStatusKey = type.getForbidStatus();
        List<QFilter> filters = new ArrayList<>();
        if (StringUtils.isNotBlank(forbidStatusKey)
                && !type.getProperty(forbidStatusKey).isDbIgnore()) {
            filters.add(new QFilter(forbidStatusKey, "!=", "0"));
        }

        if (flexItemProp instanceof AssistantProp) {
            AssistantProp assistantProp = (AssistantProp)flexItemProp;
            filters.add(new QFilter("group", "=", Long.parseLong(assistantProp.getAsstTypeId())));
        }
        return filters;
    }

    /**
     * Accepts an assistant data item only when its main org equals mainOrgId or is among
     * mainOrgId's superior orgs; other property kinds and a null mainOrgId pass unchecked.
     * Example: main org 100 with superiors [1, 10] accepts item org 10 and rejects item org 20.
     * The superior list is fetched once per context and kept as an Optional, and a null result
     * counts as an empty list.
     */
    public void validataAssistantPropWithOrgFilter(Long mainOrgId, IDataEntityProperty flexItemProp, DynamicObject flexItemObj, FlexProp flexProp, BasedataProp flexItemBaseProp, String[] fv) {
        if (flexItemProp instanceof AssistantProp) {
            if(mainOrgId == null){
                return;
            }
            if(!this.context.isCacheMainOrgSuperiorOrgs()) {
                // The org function id comes from the main org property of the model's own entity,
                // not the flex item's entity.
                String orgFuncId = this.getOrgFuncId(this.context.getModel().getDataEntityType());
                IOrgService orgService = ServiceFactory.getService(IOrgService.class);
                List<Long> allSuperiorOrgs = orgService.getAllSuperiorOrgs(orgFuncId, mainOrgId);
                this.context.setCacheMainOrgSuperiorOrgs(true);
                this.context.setMainOrgSuperiorOrgs(Optional.ofNullable(allSuperiorOrgs));
            }
            Optional<List<Long>> mainOrgSuperiorOrgs = this.context.getMainOrgSuperiorOrgs();
            long flexPropOrgId = this.getFlexPropOrgId(flexItemProp, flexItemObj);
            if(!mainOrgId.equals(flexPropOrgId)) {
                if (!mainOrgSuperiorOrgs.orElseGet(() -> new ArrayList<>(0)).contains(flexPropOrgId)) {
                    throw new KDBizException(ResManager.loadKDString("弹性域属性“", "FlexValueReader_0", "bos-form-core", new Object[0])
                            + flexProp.getDisplayName() + "."
                            + flexItemBaseProp.getDisplayName().toString()
                            + ResManager.loadKDString("”数据不存在：", "FlexValueReader_1", "bos-form-core", new Object[0])
                            + fv[1]);
                }
            }
        }
    }

    /**
     * Applies the same check as the overload above, for the batch path; its error message uses
     * only the item's display name.
     */
    public void validataAssistantPropWithOrgFilter(Long mainOrgId, IDataEntityProperty flexItemProp, DynamicObject flexItemObj, BasedataProp flexItemBaseProp, String[] fv) {
        if (flexItemProp instanceof AssistantProp) {
            if(mainOrgId == null){
                return;
            }
            if(!this.context.isCacheMainOrgSuperiorOrgs()) {
                String orgFuncId = this.getOrgFuncId(this.context.getModel().getDataEntityType());
                IOrgService orgService = ServiceFactory.getService(IOrgService.class);
                List<Long> allSuperiorOrgs = orgService.getAllSuperiorOrgs(orgFuncId, mainOrgId);
                this.context.setCacheMainOrgSuperiorOrgs(true);
                this.context.setMainOrgSuperiorOrgs(Optional.ofNullable(allSuperiorOrgs));
            }
            Optional<List<Long>> mainOrgSuperiorOrgs = this.context.getMainOrgSuperiorOrgs();
            long flexPropOrgId = this.getFlexPropOrgId(flexItemProp, flexItemObj);
            if(!mainOrgId.equals(flexPropOrgId)) {
                if (!mainOrgSuperiorOrgs.orElseGet(() -> new ArrayList<>(0)).contains(flexPropOrgId)) {
                    throw new KDBizException(ResManager.loadKDString("弹性域属性“", "FlexValueReader_0", "bos-form-core", new Object[0])
                            + flexItemBaseProp.getDisplayName().toString()
                            + ResManager.loadKDString("”找不到启用的数据：", "FlexValueReader_1", "bos-form-core", new Object[0])
                            + fv[1]);
                }
            }
        }
    }

    /**
     * Reads the main org of the assistant data's own entity from the loaded item. The field must
     * be present and hold an object whose pk is a Long, which is why getBaseValues selects it.
     */
    private long getFlexPropOrgId(IDataEntityProperty flexItemProp, DynamicObject flexItemObj) {
        MainEntityType flexEntityType = (MainEntityType) ((AssistantProp)flexItemProp).getComplexType();
        Object value = flexEntityType.getProperty(flexEntityType.getMainOrg()).getValue(flexItemObj);
        return (Long) ((DynamicObject)value).getPkValue();
    }

    /**
     * Returns the main org property's org function, falling back to "16" when the entity names no
     * main org, the named property is not found or its function is blank.
     */
    private String getOrgFuncId(MainEntityType mainEntityType) {
        if (StringUtils.isBlank(mainEntityType.getMainOrg())) {
            return "16";
        } else {
            MainOrgProp org = (MainOrgProp)mainEntityType.getProperty(mainEntityType.getMainOrg());
            if (org == null) {
                return "16";
            } else {
                String orgfuncid = org.getOrgFunc();
                return StringUtils.isBlank(orgfuncid) ? "16" : orgfuncid;
            }
        }

    }
    
    /**
     * Removes duplicates while keeping the order of first appearance, so ids are loaded once each
     * in query order.
     */
    private static class IDSet{
        private final Set<Object> sameSet = new HashSet<>(16);
        private final List<Object> idList = new ArrayList<>(10);
        
        void add(Object obj){
            if(sameSet.add(obj)) {
                idList.add(obj);
            }
        }
        
        Object[] toArray() {
            return idList.toArray();
        }
    }

    /**
     * Splits the comma list and trims each part, so "id, number" becomes {"id", "number"}, and
     * asks metadata for a sub-type holding just those properties.
     */
    private static DynamicObjectType getSubEntityType(String entityName, String selectProperties) {
        String[] properties = selectProperties.split(",");
        Set<String> select = new HashSet<>(properties.length);
        for (String prop : properties) {
            select.add(prop.trim());
        }
        return EntityMetadataCache.getSubDataEntityType(entityName, select);
    }

    /**
     * Works in two steps: a DataSet query for the distinct ids that match the filters, then a load
     * of full objects of the reduced sub-type for those ids.
     */
    public DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObjectType type = getSubEntityType(entityName, selectProperties);
        DataSet ds = null;
        IDSet idSet = new IDSet();
        try {
            ds = ORM.create().queryDataSet("BusinessDataServiceHelper.load", entityName, "id", filters);
            // Only "id" is queried, so column 0 of each row is the pk.
            ds.forEach((Row row) -> {
                idSet.add(row.get(0));
            });
        } finally {
            // The DataSet is closed in finally, so it is released even if iteration throws.
            if (ds != null) {
                ds.close();
            }
        }

        return BusinessDataReader.load(idSet.toArray(), type, true);
    }

}
