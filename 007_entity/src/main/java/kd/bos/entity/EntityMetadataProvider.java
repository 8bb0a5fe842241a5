/*
 * Turns serialized runtime metadata fetched from a MetadataService into entity, application, menu,
 * operation, permission and table objects, mostly with one service call and one JSON
 * deserialization per method. A missing entity or app throws KDException and a missing single
 * operation throws RuntimeException. Most other missing parts give null or an empty result.
 * Loading a main entity type also links its base data properties to reference types from
 * RefEntityTypeCache, while reference types are rebuilt from the same entity JSON with property
 * lists pruned. Menu lists are filtered by run-mode and product blacklists before they are
 * returned, and no results are kept in this class.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.operate.Operations;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.org.OrgRelationConfig;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.runmode.RunModeService;
import kd.bos.org.utils.Utils;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;

public class EntityMetadataProvider implements IEntityMetaDataProvider {
    private static final String BOS_ENTITY_CORE = "bos-entity-core";
    private static final String MASTER = "Master";
    private Log logger = LogFactory.getLog(getClass());
    /**
     * Source of all metadata text, fixed at construction.
     */
    private MetadataService metadataService;

    /**
     * Takes the service registered with ServiceFactory; the other constructor accepts any
     * MetadataService instead.
     */
    public EntityMetadataProvider() {
        this(ServiceFactory.getService(MetadataService.class));
    }

    public EntityMetadataProvider(MetadataService metadataService) {
        this.metadataService = metadataService;
    }

    @Override
    public String getRuntimeMetadataVersion(String number) {
        return metadataService.getRuntimeMetadataVersion(number);
    }

    /**
     * Blank text means the app has no runtime metadata and throws with the number filled into the
     * message. Text that parses to an AppInfo with a blank number yields null instead.
     */
    @Override
    public AppInfo getAppInfo(String number) {
        String infoStr = metadataService.loadAppInfo(number);
        if (StringUtils.isBlank(infoStr)) {
            ErrorCode errorCode = new ErrorCode("bos.appMetaDataNotExist",
                    ResManager.loadKDString("应用%s运行期元数据不存在。",
                            "EntityMetadataProvider_0", BOS_ENTITY_CORE));
            throw new KDException(errorCode, number);
        }

        AppInfo info = SerializationUtils.fromJsonString(infoStr, AppInfo.class);
        if (StringUtils.isBlank(info.getNumber())) {
            info = null;
        }
        return info;
    }

    /**
     * Blank text is logged and gives an empty list rather than an exception. In both cases the
     * list is then filtered in place by removeByBlacklist.
     */
    @Override
    public List<AppMenuInfo> getAppMenusInfoByAppId(String number) {
        String infoStr = metadataService.getAppMenusInfoByAppId(number);
        List<AppMenuInfo> menus = new ArrayList<AppMenuInfo>(10);
        if (StringUtils.isBlank(infoStr)) {
            logger.info("应用【" + number + "】运行期菜单元数据不存在。");
        } else{
            menus = SerializationUtils.fromJsonStringToList(infoStr, AppMenuInfo.class);
        }
        removeByBlacklist(number, menus);
        return menus;
    }
    
    
    /**
     * Removes menus in place in two passes. The first drops menus whose form id is in the run-mode
     * blacklist for the current run-mode code. The second runs only when a product list is
     * non-empty and drops menus whose form id is in the run-mode or product form blacklist, or
     * whose menu id is in the product menu blacklist. Any exception is logged and swallowed,
     * leaving the list as far as it had been filtered.
     */
    private void removeByBlacklist(String appNumber, List<AppMenuInfo> menus) {
        try {
            // Nothing to filter, so the blacklist services are not called.
            if(Utils.isListEmpty(menus)) {
                return;
            }
            RunModeService runModeService = ServiceFactory.getService(RunModeService.class);
            int product = runModeService.getRunModeCode();
            List<String> formBlacklist = runModeService.loadEntityBlacklistByAppNumber(product, appNumber);
            
            ProductSettingService productService = ServiceFactory.getService(ProductSettingService.class);
            List<String> blackForms = productService.getFormBlackListByAppId(appNumber);
            List<String> blackMenuIds = productService.getAppMenuBlackList(appNumber);
     
            if (Utils.isListNotEmpty(formBlacklist)) {
                // Iterator.remove is used because removing from the list inside a for-each loop
                // would throw ConcurrentModificationException.
                Iterator<AppMenuInfo> it = menus.iterator();
                while (it.hasNext()) {
                    AppMenuInfo menu = it.next();
                    if (formBlacklist.contains(menu.getFormId())) {
                        it.remove();
                    }
                }
            }
            
            if((Utils.isListNotEmpty(blackForms) || Utils.isListNotEmpty(blackMenuIds))) {
                Iterator<AppMenuInfo> it = menus.iterator();
                while (it.hasNext()) {
                    AppMenuInfo menu = it.next();
                    if (formBlacklist.contains(menu.getFormId()) || blackForms.contains(menu.getFormId()) || blackMenuIds.contains(menu.getId())) {
                        it.remove();
                    }
                }
            }
        } catch (Exception e) {
            logger.error(String.format("根据运行模式应用{%s}表单黑名单去掉菜单出错", appNumber), e);
        }
        
    }

    /**
     * Scans the filtered menu list for an id equal to menuId and returns the first match, or null
     * for an unknown or blacklisted menu. The full app menu list is loaded on each call, so the
     * blacklists apply here too.
     */
    @Override
    public AppMenuInfo getAppMenuInfo(String appNumber, String menuId) {
        List<AppMenuInfo> menus = getAppMenusInfoByAppId(appNumber);
        if (menus == null) {
            ErrorCode errorCode = new ErrorCode("bos.appMetaDataNotExist",
                    ResManager.loadKDString("应用%s的运行期菜单%s不存在。",
                            "EntityMetadataProvider_1", BOS_ENTITY_CORE));
            throw new KDException(errorCode, appNumber, menuId);
        }

        AppMenuInfo menu = null;
        for (AppMenuInfo menuInfo : menus) {
            if (menuInfo.getId().equals(menuId)) {
                menu = menuInfo;
                break;
            }
        }
        return menu;
    }

    /**
     * Null or empty text throws entityMetaDataNotExist. The JSON is read through EntityItemTypes
     * and cast to MainEntityType, and its base data properties are bound before it is returned.
     */
    @Override
    public MainEntityType getDataEntityType(String number) {
        String str = metadataService.loadEntityMeta(number);
        if (str == null || str.length() == 0) {
            throw new KDException(BosErrorCode.entityMetaDataNotExist, number);
        }
        MainEntityType dt = (MainEntityType) EntityItemTypes
                .fromJsonString(str);
        bindRefEntityTypes(dt);
        return dt;
    }

    /**
     * The base data properties of the entity refer to the entities they name as the reference types
     * of those entities, as a row they load is typed; one whose entity the store lacks keeps none.
     */
    private void bindRefEntityTypes(MainEntityType dt) {
        // Only BasedataProp fields with a non-blank base entity id are bound; other fields are
        // skipped.
        for (Object prop : dt.getAllFields().values()) {
            if (prop instanceof BasedataProp && StringUtils.isNotBlank(((BasedataProp) prop).getBaseEntityId())) {
                try {
                    ((BasedataProp) prop).setComplexType(RefEntityTypeCache.getRefType(((BasedataProp) prop).getBaseEntityId()));
                } catch (KDException e) {
                    // A failed lookup is logged at info level and the loop moves on to the next
                    // field, so one failing reference does not stop the entity from loading.
                    logger.info(e.getMessage());
                }
            }
        }
    }

    /**
     * Builds a reference type from the full entity JSON. The "_Type_" entry is set so
     * EntityItemTypes.fromMap creates a RefEntityType, and each entry in "RefPropTypes" loses its
     * "Props" list unless its "Master" flag is true.
     */
    @Override
    public RefEntityType getRefEntityType(String number) {
        String str = metadataService.loadEntityMeta(number);
        if (str == null || str.length() == 0) {
            throw new KDException(BosErrorCode.entityMetaDataNotExist, number);
        }
        Map<String, Object> jsonMap = SerializationUtils.fromJsonString(str,
                Map.class);
        jsonMap.put("_Type_", "RefEntityType");
        List<Map<String, Object>> refPropTypes = (List<Map<String, Object>>) jsonMap
                .get("RefPropTypes");
        if (refPropTypes != null) {
            // For example, of the entries {Master: true, Props: [...]} and {Master: false, Props:
            // [...]}, the first stays unchanged and the second ends without Props. An entry whose
            // Master is missing or null is pruned as well.
            for (Map<String, Object> refPropType : refPropTypes) {
                if (refPropType.containsKey(MASTER)
                        && refPropType.get(MASTER) != null
                        && (boolean) refPropType.get(MASTER)) {
                    continue;
                }
                refPropType.remove("Props");
            }
        }

        return (RefEntityType) EntityItemTypes.fromMap(jsonMap);
    }

    @Override
    public String getEntityNumberById(String entityId) {
        return metadataService.getEntityNumberById(entityId);
    }

    @Override
    public String getAppNumberById(String id) {
        return metadataService.getAppNumberById(id);
    }

    /**
     * Fetches one operation by key and returns its JSON as a map. The entity and key are logged at
     * debug level, and blank text throws RuntimeException naming both.
     */
    @Override
    public Map<String, Object> getDataEntityOperate(String entityNumber, String operKey) {
        String str = metadataService.loadEntityOperationMeta(entityNumber,
                operKey);
        logger.debug(entityNumber + operKey);
        logger.debug(str);
        if (StringUtils.isBlank(str)) {
            throw new RuntimeException(String.format(
                    ResManager.loadKDString("实体%s上没有没有编码为%s的操作 ",
                            "EntityMetadataProvider_2", BOS_ENTITY_CORE),
                    entityNumber, operKey));
        }
        return SerializationUtils.fromJsonString(str, Map.class);
    }

    /**
     * Missing operations text gives a new, empty Operations object rather than null.
     */
    @Override
    public Operations getDataEntityOperations(String entityNumber) {
        String str = metadataService.loadEntityRuntimeMeta(entityNumber, RuntimeMetaType.Operations.getValue(), entityNumber);
        if(StringUtils.isBlank(str)) {
            return new Operations();
        }
        return SerializationUtils.fromJsonString(str, Operations.class);
    }

    /**
     * Parses each operation string from the service into its own map, keeping the service's order;
     * an empty list from the service gives an empty result.
     */
    @Override
    public List<Map<String, Object>> getDataEntityOperate(String entityNumber) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(10);
        List<String> listOperate = metadataService.loadEntityAllOperationMeta(entityNumber);
        for (String operate : listOperate) {
            Map<String, Object> operateMap = (Map<String, Object>) SerializationUtils
                    .fromJsonString(operate, Map.class);
            list.add(operateMap);
        }
        return list;
    }
    
    /**
     * Groups net control operations by their "groupId" value. For example, entries with groupId a,
     * b, a give {a=[first, third], b=[second]}, each list in service order. A null or empty
     * service list returns null rather than an empty map, and an entry with no groupId is grouped
     * under the null key.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Map<String, List<Map<String, Object>>> getDataEntityNetCtrlOperate(
            String entityNumber) {
        List<String> strlist = metadataService.loadEntityNetCtrlOperationMeta(entityNumber);
        logger.debug(entityNumber);
        if (strlist == null || strlist.isEmpty()) {
            return null;
        }
        Map<String, List<Map<String, Object>>> netCtrl = new HashMap<>();
        for (String str : strlist) {
            Map<String, Object> map = SerializationUtils.fromJsonString(str, Map.class);
            String groupId = (String) map.get("groupId");
            List<Map<String, Object>> list = netCtrl.get(groupId);
            if (list == null) {
                list = new ArrayList<>();
                netCtrl.put(groupId, list);
            }
            list.add(map);
        }
        return netCtrl;
    }

    /**
     * Loads and binds the full entity type again through getDataEntityType and then narrows it to
     * the named properties, so a missing entity throws here as well.
     */
    @Override
    public DynamicObjectType getSubDataEntityType(String entityNumber,
            Collection<String> properties) {
        return getDataEntityType(entityNumber).getSubEntityType(properties);
    }

    /**
     * Blank filter text gives null; otherwise the JSON is read as a FilterCondition.
     */
    @Override
    public FilterCondition getBaseDataFieldFilterMeta(String entityNumber, String key) {
        String filter = this.metadataService.loadBaseDataFieldFilterMeta(entityNumber, key);
        if(!StringUtils.isBlank(filter)) {
            return SerializationUtils.fromJsonString(filter, FilterCondition.class);
        }
        return null;
    }

    @Override
    public String getPluginScripts(String scriptName) {
        return metadataService.loadFormPluginScriptMeta("", scriptName);
    }
    
    /**
     * The feature name serves as the third key of the runtime meta lookup. Blank text gives a new,
     * modifiable empty list rather than null.
     */
    @Override
    public List<String> getFeatureEnabledEntity(String entityNumber, String featureName) {
        String str = metadataService.loadEntityRuntimeMeta(entityNumber, RuntimeMetaType.Features.getValue(), featureName);
        if(StringUtils.isBlank(str)) {
            return new ArrayList<>();
        }
        return SerializationUtils.fromJsonStringToList(str, String.class);
    }

    /**
     * Link sets and both table definition loaders follow one pattern: blank text from the service
     * gives null, and anything else is deserialized into the target class.
     */
    @Override
    public LinkSetElement getLinkSet(String entityNumber) {
        String str = metadataService.loadEntityRuntimeMeta(entityNumber, RuntimeMetaType.LinkSet.getValue(), entityNumber);
        if(StringUtils.isBlank(str)) {
            return null;
        }
        return SerializationUtils.fromJsonString(str, LinkSetElement.class);
    }

    @Override
    public TableDefine loadTableDefine(String entityNumber, String entityKey) {
        String str = metadataService.loadTableDefine(entityNumber,entityKey);
        if(StringUtils.isBlank(str)) {
            return null;
        }
        return SerializationUtils.fromJsonString(str, TableDefine.class);
    }
    
    @Override
    public TableDefine loadTableDefine(Long tableId) {
        String str = metadataService.loadTableDefine(tableId);
        if(StringUtils.isBlank(str)) {
            return null;
        }
        return SerializationUtils.fromJsonString(str, TableDefine.class);
    }

    /**
     * The control type is looked up under the fixed name "CtrlType" for each entity; blank text
     * gives null.
     */
    @Override
    public PermissionControlType getPermissionControlType(String entityNumber) {
        String str = metadataService.loadEntityRuntimeMeta(entityNumber, RuntimeMetaType.PermissionControlType.getValue(), "CtrlType");
        if(StringUtils.isBlank(str)) {
            return null;
        }
        return SerializationUtils.fromJsonString(str, PermissionControlType.class);
    }

    /**
     * Returned as the service gives it, with no parsing or null handling here.
     */
    @Override
    public Set<String> getPermissionItems(String entityNumber) {
        return metadataService.loadPermissionItems(entityNumber);
    }

    /**
     * Parses the relation list and indexes it by the trustee's number, so when two relations share
     * a trustee number the later one in the list wins. Blank text gives null rather than an empty
     * map.
     */
    @Override
    public Map<String, OrgRelationConfig> getDataEntityPrincipalRelation(String entityNumber) {
        Map<String, OrgRelationConfig> mapPrincipalRelation = null;

        String str = metadataService.loadEntityPrincipalRelationMeta(entityNumber);

        if (StringUtils.isNotBlank(str)) {
            List<OrgRelationConfig> lstRelation = SerializationUtils
                    .fromJsonStringToList(str, OrgRelationConfig.class);
            mapPrincipalRelation = new HashMap<>(16);
            for (OrgRelationConfig relation : lstRelation) {
                String key = relation.getTrustee().getNumber();
                mapPrincipalRelation.put(key, relation);
            }
        }
        return mapPrincipalRelation;
    }

}
