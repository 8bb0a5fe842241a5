/*
 * Builds the list-column display value of a flex field, one row at a time. For each row it
 * resolves the flex entity type that applies to the row's related basedata record and parses the
 * row's flex value JSON into a key-to-value map. Each basedata, assistant or text property of that
 * type is then turned into a small client map with key, value and alias. In batch mode the first
 * lookup scans the current page once, fetches flex properties per basedata entity in one
 * FlexService call, and preloads basedata referenced by flex values. Later rows read from
 * baseKeyMapFlexProperties and baseDataCache, which live as long as the formatter instance.
 */
package kd.bos.form.field.format;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.FlexColumnDesc;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.TextProp;
import kd.bos.flex.FlexService;

public class FlexValueFormatter {
    /**
     * Passed as the flex field key, with an empty form number, whenever flex entity types are
     * resolved through the page cache or its per-record fallback.
     */
    String propKey;
    FieldFormatContext formatContext;
    /**
     * Stays null until the first batch-mode lookup, then holds one collection per basedata
     * property key, so several flex columns bound to the same basedata property share one entry.
     */
    Map<String, BaseFlexEntityTypeCollection> baseKeyMapFlexProperties;
    /**
     * Keyed first by flex key (the part of a property name after "__"), then by basedata primary
     * key; filled by the page preload and read by getFlexClientValueMap before it falls back to
     * loading a single record.
     */
    Map<String, Map<Object, DynamicObject>> baseDataCache = new HashMap<>();
    /**
     * Alias pattern of display name, colon, value.
     */
    private static final String FORMAT = "%s:%s";

    public FlexValueFormatter(FieldFormatContext formatContext, String propKey) {
        super();
        this.propKey = propKey;
        this.formatContext = formatContext;
    }

    /**
     * Returns "" when the flex prop, its value or the basedata value is missing, when the flex
     * value is not a DynamicObject, or when the basedata key is not a property of the row type;
     * otherwise returns a list of client maps in the resolved type's property order.
     */
    public Object getListDisplayValue(DynamicObject dataEntity, FlexProp flexProp, String basePropKey) {
        if (flexProp == null) {
            return "";
        }
        Object val = flexProp.getValue(dataEntity);
        if (val == null) {
            return "";
        }
        if (!(val instanceof DynamicObject)) {
            return "";
        }
        // Checking the row type first means a column whose basedata key is absent from this entity
        // yields "" instead of reading an unknown property.
        DynamicProperty prop = dataEntity.getDynamicObjectType().getProperty(basePropKey);
        if (prop == null) {
            return "";
        }
        DynamicObject baseVal = dataEntity.getDynamicObject(basePropKey);
        if (baseVal == null) {
            return "";
        }
        // In both modes a null from getBasedataPropFlexEntityType is replaced with Empty,
        // so met.getProperties() below always has a non-null type.
        MainEntityType met = getBaseFlexEntityType(basePropKey, baseVal.getPkValue(), flexProp, dataEntity);
        List<?> orderProperties;
        // A FlexEntityType supplies its properties in display order; any other type, such as
        // MainEntityType.Empty, falls back to its plain property collection.
        if (met instanceof FlexEntityType) {
            orderProperties = ((FlexEntityType)met).getOrderProperties();
        } else {
            orderProperties = (List<?>)met.getProperties();
        }
        
        // Parsed once per row and shared by every property below; a null map, meaning the row has
        // no flex value text, makes each property render with an empty value and alias.
        Map<String, String> flexValMap = getFlexValueMap(flexProp, dataEntity);
        List<Object> arr = new ArrayList<>();
        // Only basedata, assistant and text properties produce an entry, so a type whose
        // properties are ordered as [basedata, text, other] yields a list of two maps.
        for (Object item : orderProperties) {
            IDataEntityProperty flexObjectProp = (IDataEntityProperty)item;
            if (flexObjectProp instanceof BasedataProp || flexObjectProp instanceof AssistantProp
                || flexObjectProp instanceof TextProp) {
                arr.add(getFlexClientValueMap(flexObjectProp, flexValMap));
            }
        }
        return arr;
    }
    
    
    /*
     * 按基础资料主键取得对应的弹性实体类型
     */
    private MainEntityType getBaseFlexEntityType(String basePropKey, Object basePkId, final FlexProp flexProp, DynamicObject v) {
        // The batch flag chooses between resolving each row on its own and reading the page-wide
        // cache built once by getBaseFlexEntityTypes.
        boolean isFlexListBatchLoad = FlexEntityMetaUtils.isFlexListBatchLoad();
        if (!isFlexListBatchLoad) {
            // Per-row mode identifies the type by the row's entity name and the flex prop's own
            // name together with the flex property ids the related record uses.
            DynamicObject relateBaseData = v.getDynamicObject(basePropKey);
            List<Long> flexPropertyIds = getBasedataUsedFlexProperties(relateBaseData);
            return getFlexEntityTypeOrEmpty(v.getDataEntityType().getName(), flexProp.getName(), flexProp.getFlexTypeId(), flexPropertyIds);
        } 
        
        // The first batch-mode call builds the cache for the whole page; every later call returns
        // the same map.
        Map<String, BaseFlexEntityTypeCollection> baseKeyMapFlexProperties = getBaseFlexEntityTypes();
        BaseFlexEntityType baseFlexEntityType = baseKeyMapFlexProperties.get(basePropKey).getBaseFlexEntityTypeMap(basePkId);
        // A record with no cached entry, such as one beyond the scanned page rows or one for which
        // FlexService returned nothing, is resolved individually here with the same empty form
        // number and propKey as the batch path.
        if (baseFlexEntityType == null) {
            DynamicObject relateBaseData = v.getDynamicObject(basePropKey);
            List<Long> baseFlexProperties = getBasedataUsedFlexProperties(relateBaseData);
            return getFlexEntityTypeOrEmpty("", propKey, flexProp.getFlexTypeId(), baseFlexProperties);
        }
        return baseFlexEntityType.getFlexEntityType();
    }

    /*
     * The basedata flex entity type, or MainEntityType.Empty where there is none
     */
    private static MainEntityType getFlexEntityTypeOrEmpty(String formNumber, String flexFieldKey, int flexTypeId, List<Long> propertyIds) {
        MainEntityType met = FlexEntityMetaUtils.getBasedataPropFlexEntityType(formNumber, flexFieldKey, flexTypeId, propertyIds);
        return met == null ? MainEntityType.Empty : met;
    }

    /**
     * Returns the flex property ids used by the given basedata record, or an empty list when the
     * record is null, is not basedata, or is a master-id record whose master value is null.
     */
    private static List<Long> getBasedataUsedFlexProperties(DynamicObject relateBaseData) {
        if (relateBaseData != null && relateBaseData.getDataEntityType() instanceof BasedataEntityType) {
            BasedataEntityType  relateBDType = (BasedataEntityType)relateBaseData.getDataEntityType();
            String relateBDEntityNumber = relateBDType.getName();
            Object relateBDPKValue = relateBaseData.getPkValue();
            String relateBDFlexPropertyKey = relateBDType.getFlexProperty();
            // A basedata type with no flex property of its own and master id type 2 keeps its flex
            // properties on the master entity, so entity number, flex property key and primary key
            // are all taken from the master record.
            if (StringUtils.isBlank(relateBDType.getFlexProperty()) && relateBDType.getMasteridType() == 2) {
                BasedataProp masterProp = (BasedataProp)relateBDType.getProperty(relateBDType.getMasteridPropName());
                relateBDFlexPropertyKey = ((BasedataEntityType)masterProp.getComplexType()).getFlexProperty();
                relateBDEntityNumber = masterProp.getBaseEntityId();
                DynamicObject masterObj = (DynamicObject)masterProp.getValue(relateBaseData);
                if (masterObj == null) {
                    return new ArrayList<>();
                }
                relateBDPKValue = masterObj.getPkValue();
            }
            return FlexService.getBaseUseFlexProperties(relateBDEntityNumber, relateBDPKValue, relateBDFlexPropertyKey);
        }
        return new ArrayList<>();
    }
    
    /**
     * 封装成map结构是考虑到多个弹性列共用同个basePropKey的问题
     */
    private Map<String, BaseFlexEntityTypeCollection> getBaseFlexEntityTypes() {
        // The scan below runs at most once per formatter instance; after that the stored map is
        // returned as is.
        if (baseKeyMapFlexProperties != null) {
            return baseKeyMapFlexProperties;
        }
        // Only the first getPerPageSize rows of page data are scanned: with a page size of 20 and
        // 50 loaded rows, rows 0 to 19 are read, and with 8 loaded rows all 8 are read.
        int preLoadFlexEntityTypeSize = formatContext.getPerPageSize();
        DynamicObjectCollection dataEntities = formatContext.getPageData();
        Map<String, BaseFlexEntityTypeCollection> flexEntityTypeColls = new HashMap<>();
        // 循环拿到基础资料属性
        for (AbstractColumnDesc desc : formatContext.getCols()) {
            // Only flex columns whose basedata key exists on the page type are collected; when two
            // columns share a key, the later column's flex prop replaces the earlier one in the
            // shared collection.
            if (desc instanceof FlexColumnDesc) {
                String basePropKey = ((FlexColumnDesc)desc).getBasePropKey();
                DynamicProperty prop = dataEntities.getDynamicObjectType().getProperty(basePropKey);
                if (prop != null) {
                    BaseFlexEntityTypeCollection baseFlexEntityTypeColl = flexEntityTypeColls.get(basePropKey);
                    if (baseFlexEntityTypeColl == null) {
                        baseFlexEntityTypeColl = new BaseFlexEntityTypeCollection();
                        flexEntityTypeColls.put(basePropKey, baseFlexEntityTypeColl);
                    }
                    baseFlexEntityTypeColl.setBaseProp((BasedataProp)prop);
                    baseFlexEntityTypeColl.setFlexProp((FlexProp)((FlexColumnDesc)desc).getFieldProp());
                }
            }
        }
        
        // 获取当前页展示的多少条
        Map<String, Set<Object>> flexFieldValueMap = new HashMap<>();
        // Keyed by basedata entity name (or master entity id), not by property key, so columns
        // pointing at the same basedata entity lead to a single FlexService query for that entity.
        Map<String, Set<Object>> basePropPKIds = new HashMap<>();
        for (int i = 0; i < Math.min(preLoadFlexEntityTypeSize, dataEntities.size()); i++) {
            DynamicObject row = dataEntities.get(i);
            for (BaseFlexEntityTypeCollection baseFlexEntityTypeColl : flexEntityTypeColls.values()) {
                // 主数据情况需要特殊处理
                BasedataEntityType  relateBDType = (BasedataEntityType)baseFlexEntityTypeColl.getBaseProp().getComplexType();
                String basePropName = relateBDType.getName();
                Set<Object> basePKIds = basePropPKIds.get(basePropName);
                DynamicObject baseObj = (DynamicObject)baseFlexEntityTypeColl.getBaseProp().getValueFast(row);
                if (baseObj != null) {
                    // Same master-id redirection as getBasedataUsedFlexProperties: the primary key
                    // and entity id come from the master record.
                    if (StringUtils.isBlank(relateBDType.getFlexProperty()) && relateBDType.getMasteridType() == 2) {
                        BasedataProp masterProp = (BasedataProp)relateBDType.getProperty(relateBDType.getMasteridPropName());
                        basePropName = masterProp.getBaseEntityId();
                        baseObj = (DynamicObject)masterProp.getValueFast(baseObj);
                    }
                    if (basePKIds == null) {
                        basePKIds = new HashSet<>();
                        basePropPKIds.put(basePropName, basePKIds);
                    }
                    // Checked again because the master value read through the master property can
                    // be null.
                    if (baseObj != null) {
                        Object pkId = baseObj.getPkValue();
                        basePKIds.add(pkId);
                        // 收集弹性字段值，供后面预加载基础资料
                        Object flexValue = baseFlexEntityTypeColl.getFlexProp().getValueFast(row);
                        if (flexValue != null) {
                            if (flexValue instanceof DynamicObject) {
                                Map<String, String> flexMap =
                                    SerializationUtils.fromJsonString(((DynamicObject)flexValue).get("value").toString(), Map.class);
                                for (Map.Entry<String, String> entry : flexMap.entrySet()) {
                                    String flexField = entry.getKey();
                                    Set<Object> flexVals = flexFieldValueMap.get(flexField);
                                    if (flexVals == null) {
                                        flexVals = new HashSet<>();
                                        flexFieldValueMap.put(flexField, flexVals);
                                    }
                                    flexVals.add(entry.getValue());
                                }
                            }
                        }
                    }
                }
                
            }
        }
        
        // 组装具体绑定的弹性属性到List<BaseFlexEntityTypeCollection>
        Map<String, Object> mulBaseFlexProperties = new HashMap<>(16);
        // One FlexService.getFlexProperties call per entity name, returning the flex property ids
        // used by each of the collected primary keys.
        for (Map.Entry<String, Set<Object>> flexPropertiesEntry : basePropPKIds.entrySet()) {
            Map<Object, List<Long>> baseFlexProperties =
                FlexService.getFlexProperties(flexPropertiesEntry.getKey(), flexPropertiesEntry.getValue().toArray());
            mulBaseFlexProperties.put(flexPropertiesEntry.getKey(), baseFlexProperties);  
        }
        for (BaseFlexEntityTypeCollection baseFlexEntityTypeColl : flexEntityTypeColls.values()){
            // The entity name is resolved exactly as in the scan so that it matches the keys of
            // mulBaseFlexProperties; an entity with no collected rows has no entry and is skipped.
            BasedataEntityType  relateBDType = (BasedataEntityType)baseFlexEntityTypeColl.getBaseProp().getComplexType();
            String baseEntityName = relateBDType.getName();
            if (StringUtils.isBlank(relateBDType.getFlexProperty()) && relateBDType.getMasteridType() == 2) {
                BasedataProp masterProp = (BasedataProp)relateBDType.getProperty(relateBDType.getMasteridPropName());
                baseEntityName = masterProp.getBaseEntityId();
            }
            Map<Object, List<Long>> baseFlexProperties = (Map<Object, List<Long>>)mulBaseFlexProperties.get(baseEntityName);
            if (baseFlexProperties == null) {
                continue;
            }
            for (Map.Entry<Object, List<Long>> entry : baseFlexProperties.entrySet()) {
                Object basObj = entry.getKey();
                int flexTypeId = baseFlexEntityTypeColl.getFlexProp().getFlexTypeId();
                // Each primary key gets its own entity type built from its property id list and
                // the column's flex type id, stored in the collection under that key.
                MainEntityType met = getFlexEntityTypeOrEmpty("", propKey, flexTypeId, entry.getValue());
                BaseFlexEntityType baseFlexEntityType = new BaseFlexEntityType();
                baseFlexEntityType.setFlexEntityType(met);
                baseFlexEntityType.setFlexProperties(entry.getValue());
                baseFlexEntityTypeColl.addBaseFlexEntityType(basObj, baseFlexEntityType);
            }
        }
        // The field is set before the basedata preload, so the return at the top of this method
        // applies to every later call.
        this.baseKeyMapFlexProperties = flexEntityTypeColls;

        // 弹性属性为基础资料时，预加载到baseDataCache
        for (Map.Entry<String, Set<Object>> entry : flexFieldValueMap.entrySet()) {
            // Only flex properties whose value type is "1" or "2" are preloaded; these are created
            // as BasedataProp, and all collected values of one flex key are loaded in a single
            // BusinessDataReader.loadFromCache call and merged into baseDataCache.
            FlexProperty fp = FlexEntityMetaUtils.getFlexProperty(entry.getKey());
            if ("1".equals(fp.getValueType()) || "2".equals(fp.getValueType())) {
                BasedataProp bp = (BasedataProp)FlexEntityMetaUtils.createProperty(entry.getKey(), fp);
                DynamicObjectType baseDataType = (DynamicObjectType)bp.getComplexType();
                Map<Object, DynamicObject> map = baseDataCache.get(entry.getKey());
                if (map == null) {
                    map = new HashMap<>();
                    baseDataCache.put(entry.getKey(), map);
                }
                
                map.putAll(BusinessDataReader.loadFromCache(entry.getValue().toArray(), baseDataType));
            }
        }

        
        return baseKeyMapFlexProperties;
    }

    static class FormatDynamicObjectData {
        
    }
    
    static class FlexValueDataRowCollection {
        
    }
    
    /**
     * Holds one row together with its basedata prop, flex prop and resolved type; getProperties
     * returns the type's ordered properties, or an empty list when the type is not a
     * FlexEntityType.
     */
    static class FlexValueDataRow {
        MainEntityType mainEntityType;
        DynamicObject dataEntity;
        BasedataProp baseProp;
        FlexProp flexProp;
        List<Object> clientData = new ArrayList<>();

        public List<IDataEntityProperty> getProperties() {
            if (mainEntityType instanceof FlexEntityType) {
                return ((FlexEntityType)mainEntityType).getOrderProperties();
            } else {
                return new ArrayList<>();
            }
        }

        public DynamicObject getDataEntity() {
            return dataEntity;
        }

        public void setDataEntity(DynamicObject dataEntity) {
            this.dataEntity = dataEntity;
        }

        public FlexValueDataRow(DynamicObject dataEntity, BasedataProp baseProp, FlexProp flexProp, MainEntityType met) {
            this.dataEntity = dataEntity;
            this.baseProp = baseProp;
            this.flexProp = flexProp;
            this.mainEntityType = met;
        }
        
        public Object getBasedataId() {
            return baseProp.getValueFast(dataEntity);
        }
    
        public Map<String, String> getFlexValueMap() {
            return getFlexValueMap(flexProp, dataEntity);
        }

        public List<Object> getClientData() {
            return clientData;
        }
        private Map<String, String> getFlexValueMap(FlexProp flexProp, DynamicObject dataEntity) {
            DynamicObject flexObject = (DynamicObject)flexProp.getValue(dataEntity);// 弹性字段值对象
            IDataEntityProperty valueProp = flexProp.getDynamicComplexPropertyType().getProperty("value");// 值属性
            Object flexValue = null;
            if (flexObject != null) {
                flexValue = valueProp.getValue(flexObject);
            }
            if (flexValue != null) {
                return SerializationUtils.fromJsonString(flexValue.toString(), Map.class);
            }
            return null;
        }
    }
    
    /**
     * One per basedata property key: the basedata and flex props of the flex column, plus a map
     * from basedata primary key to the flex entity type resolved for that record.
     */
    static class BaseFlexEntityTypeCollection {
        BasedataProp baseProp;
        FlexProp flexProp;
        Map<Object, BaseFlexEntityType> baseFlexEntityTypeMap = new ConcurrentHashMap<>();
        public BasedataProp getBaseProp() {
            return baseProp;
        }

        public FlexProp getFlexProp() {
            return flexProp;
        }

        public void setBaseProp(BasedataProp baseProp) {
            this.baseProp = baseProp;
        }

        public void setFlexProp(FlexProp flexProp) {
            this.flexProp = flexProp;
        }



        public BaseFlexEntityTypeCollection() {
            
        }
        
        /**
         * Returns null for a primary key with no entry, which getBaseFlexEntityType takes as the
         * cue to resolve that record individually.
         */
        public BaseFlexEntityType getBaseFlexEntityTypeMap(Object basePkId){
            return baseFlexEntityTypeMap.get(basePkId);
        }
        
        public void addBaseFlexEntityType(Object basePkId, BaseFlexEntityType baseFlexEntityType) {
            baseFlexEntityTypeMap.put(basePkId, baseFlexEntityType);
        }
    }
    
    /**
     * Pairs the flex property ids used by one basedata record with the entity type built from
     * those ids.
     */
    static class BaseFlexEntityType {
        List<Long> flexProperties = new ArrayList<>();
        MainEntityType flexEntityType;
        public List<Long> getFlexProperties() {
            return flexProperties;
        }
        public void setFlexProperties(List<Long> flexProperties) {
            this.flexProperties = flexProperties;
        }
        public MainEntityType getFlexEntityType() {
            return flexEntityType;
        }
        public void setFlexEntityType(MainEntityType flexEntityType) {
            this.flexEntityType = flexEntityType;
        }

        
    }
    /**
     * Reads the row's flex value object, takes its "value" property and parses it as JSON, e.g.
     * {"f1":"100"} gives a map of f1 to 100; returns null when either the object or its value is
     * null.
     */
    private Map<String, String> getFlexValueMap(FlexProp flexProp, DynamicObject dataEntity) {
        DynamicObject flexObject = (DynamicObject)flexProp.getValue(dataEntity);// 弹性字段值对象
        IDataEntityProperty valueProp = flexProp.getDynamicComplexPropertyType().getProperty("value");// 值属性
        Object flexValue = null;
        if (flexObject != null) {
            flexValue = valueProp.getValue(flexObject);
        }
        if (flexValue != null) {
            return SerializationUtils.fromJsonString(flexValue.toString(), Map.class);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> getFlexClientValueMap(IDataEntityProperty flexObjectProp, Map<String, String> valueMap) {
        String keyShort = "k";
        String valueShort = "v";
        String aliasShort = "alias";
        Map<String, Object> flexValueMap = new HashMap<>();
        if (valueMap == null) {
            flexValueMap.put(keyShort, flexObjectProp.getName());
            flexValueMap.put(valueShort, "");
            flexValueMap.put(aliasShort, "");
        } else {
            // Property names are split at "__" and the second part is the flex key used in both
            // the value map and baseDataCache, e.g. "fx__f1" gives "f1".
            String[] keys = flexObjectProp.getName().split("__");
            Object value = valueMap.get(keys[1]);
            if (value != null) {
                if (flexObjectProp instanceof BasedataProp) {
                    flexValueMap.put(keyShort, flexObjectProp.getName());
                    Object baseValue = value;
                    BasedataProp baseProp = ((BasedataProp)flexObjectProp);
                    DynamicObjectType flexDataType = (DynamicObjectType)(baseProp).getComplexType();
                    // JSON values arrive as strings, so for a BIGINT primary key the value is
                    // parsed to a Long so it matches the keys of loaded basedata maps: "100"
                    // becomes 100L.
                    int dbType = flexDataType.getPrimaryKey().getDbType();
                    if (dbType == Types.BIGINT) {
                        baseValue = Long.parseLong(String.valueOf(baseValue)); 
                    }
                    DynamicObject baseDataObjectValue = null;
                    if(baseDataCache.get(keys[1])!=null)
                    	baseDataObjectValue = baseDataCache.get(keys[1]).get(baseValue);
                    // On a miss in the preloaded cache the record is loaded on its own, and a
                    // message naming the property, flex key and value is logged when flex logging
                    // is enabled.
                    if (baseDataObjectValue == null) {
                        // 预加载缓存中没有时，单独加载
                        Map<Object, DynamicObject> map = BusinessDataReader.loadFromCache(new Object[] {baseValue}, flexDataType);
                        baseDataObjectValue = map.get(baseValue);
                        if (FlexEntityMetaUtils.isOutLog()) {
                            FlexEntityMetaUtils.outLog("FlexValueFormatter", "",String.format("flex base %s:%s(%s) cache not find.", flexObjectProp.getName(), keys[1], baseValue.toString()));
                        }
                    }
                    
                    String displayProperty = baseProp.getDisplayProp();
                    // The alias branch below reads index 0 as the number and index 1 as the name
                    // of the bound basedata, according to the display property.
                    Object[] arrValue = (Object[])baseProp.getBindingBasedataValue(baseDataObjectValue, displayProperty);
                    boolean valIsNull = true;
                    // v becomes "" when every element is null or blank; otherwise the whole array
                    // is sent.
                    for (Object item : arrValue) {
                        if (item != null && StringUtils.isNotBlank(item.toString())) {
                            valIsNull = false;
                            break;
                        }
                    }
                    if (valIsNull) {
                        flexValueMap.put(valueShort, "");
                    }else {
                        flexValueMap.put(valueShort, arrValue);
                    }
                    

                    String alias = "";
                    // The alias is built only when number or name is present: with display name
                    // "Project" and values ["P01","Alpha"], display prop "number" gives
                    // "Project:P01", "name" gives "Project:Alpha", and any other gives
                    // "Project:P01,Alpha".
                    if ((arrValue[0] != null && StringUtils.isNotBlank(arrValue[0].toString()))
                        || (arrValue[1] != null && StringUtils.isNotBlank(arrValue[1].toString()))) {
                        Object displayVal;
                        if(((BasedataProp)flexObjectProp).getDisplayProp().equals("number"))
                        	displayVal = arrValue[0];
                        else if(((BasedataProp)flexObjectProp).getDisplayProp().equals("name"))
                        	displayVal = arrValue[1];
                        else
                        	displayVal = String.format("%s,%s", arrValue[0], arrValue[1]);
                        alias =
                            String.format(FORMAT, ((BasedataProp)flexObjectProp).getDisplayName(), displayVal);
                    }
                    flexValueMap.put(aliasShort, alias);
                    return flexValueMap;
                } else if (flexObjectProp instanceof TextProp) {
                    flexValueMap.put(keyShort, flexObjectProp.getName());
                    flexValueMap.put(valueShort, value);
                    String alias = "";
                    if(StringUtils.isNotBlank(value)) {
                    	 alias =
                                 String.format(FORMAT, ((TextProp)flexObjectProp).getDisplayName(), value);
                    }
                    flexValueMap.put(aliasShort, alias);
                }
            } else {
                flexValueMap.put(keyShort, flexObjectProp.getName());
                flexValueMap.put(valueShort, "");
                flexValueMap.put(aliasShort, "");
            }

        }
        return flexValueMap;
    }

    /**
     * Maps basedata keys to flex entity types for a whole collection using a single FlexService
     * call, reading the basedata value of every row and building one type per key that FlexService
     * returns.
     */
    private Map<Object, MainEntityType> getBaseFlexEntityTypes(BasedataProp baseProp, FlexProp flexProp,
            DynamicObjectCollection dataEntities) {
        int rowCount = dataEntities.size();
        Object[] basePKIds = new Object[rowCount];
        for (int i = 0; i < rowCount; i++) {
            DynamicObject dataEntity = dataEntities.get(i);
            basePKIds[i] = baseProp.getValueFast(dataEntity);
        }
        Map<Object, List<Long>> baseFlexProperties =
            FlexService.getFlexProperties(baseProp.getComplexType().getName(), basePKIds);

        Map<Object, MainEntityType> baseFlexEntityTypes = new HashMap<>();
        for (Map.Entry<Object, List<Long>> entry : baseFlexProperties.entrySet()) {
            Object basObj = entry.getKey();
            MainEntityType met = baseFlexEntityTypes.get(basObj);
            if (met == null) {
                met = getFlexEntityTypeOrEmpty("", propKey, flexProp.getFlexTypeId(), baseFlexProperties.get(basObj));
                baseFlexEntityTypes.put(basObj, met);
            }
        }

        return baseFlexEntityTypes;
    }
}
