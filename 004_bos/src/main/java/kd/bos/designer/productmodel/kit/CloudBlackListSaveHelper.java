/*
 * Keeps the cloud-level black list for a product model in three places: rows in the cloud black
 * list table on the meta route, a JSON cache keyed by cloud id, and exported black list files.
 * getType maps the model type string to a ProductModelType, and that value scopes the database
 * queries, deletes and the cache calls that take a model type. Saves delete the row for the cloud
 * id and model type, then insert it, inside one transaction. Reads prefer database rows and fall
 * back to the product file setting only when a public parameter allows it. Exports merge cloud,
 * app and form rows into a ProductBlackList and hand it to ProductFileServiceHelper.
 */
package kd.bos.designer.productmodel.kit;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.designer.productmodel.model.AppBlackListInfo;
import kd.bos.designer.productmodel.model.CloudBlackListInfo;
import kd.bos.designer.productmodel.model.CloudBlackListMap;
import kd.bos.designer.productmodel.model.FormBlackListInfo;
import kd.bos.designer.productmodel.model.FunctionBlackListInfo;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.param.ParameterReader;
import kd.bos.productmodel.ProductBlackList;
import kd.bos.productmodel.ProductFileServiceHelper;
import kd.bos.productmodel.BlackSettingCacheManager.ProductModelType;

public class CloudBlackListSaveHelper {

    /**
     * Key of the public parameter that isLoadBlackList reads.
     */
    private static String LOAD_BLACK_LIST = "loadblacklist";
    
    /**
     * Reads the whole cached JSON map, adds or creates the inner map for id, sets key to value and
     * writes the whole map back. It always uses the Standard cache, whatever the model type. For
     * example, a cached {"c1":{"a":"x"}} with call (c1, "b", "y") becomes
     * {"c1":{"a":"x","b":"y"}}. A null id does nothing.
     */
    public static void UpdateToCache(String id, String key, String value) {
    	
    	if(id == null) {
    		return;
    	}
    	String cached = BlackListCacheUtils.getFromCache(ProductModelType.Standard, BlackListType.Cloud);
        Map<String, Map<String, Object>> clouds = new HashMap<String, Map<String, Object>>(10);
        if (cached != null) {
            // The deserialized map replaces the empty default, and its inner values are treated as
            // string-to-object maps.
            clouds = SerializationUtils.fromJsonString(cached, Map.class);
            Map<String, Object> cloud = clouds.get(id);
            if(cloud == null) {
            	cloud = new HashMap<String, Object>(10);
            	clouds.put(id, cloud);
            }
            cloud.put(key, value);
        } else {
        	Map<String, Object> cloud = new HashMap<String, Object>(10);
        	cloud.put(key, value);
            clouds.put(id, cloud);
        }
        BlackListCacheUtils.putToCache(ProductModelType.Standard, BlackListType.Cloud, clouds);
    }
    
    /**
     * Stores info under its cloud id in the cache for the mapped model type, replacing any entry
     * already held for that id; a null info does nothing.
     */
    @Deprecated
    public static void pdateToCache(String modelType, CloudBlackListInfo info) {
        if(info == null) {
            return;
        }
        Map<String, CloudBlackListInfo> clouds = getCloudFromCache(modelType);
        clouds.put(info.getCloudId(), info);
        BlackListCacheUtils.putToCache(getType(modelType), BlackListType.Cloud, clouds);
    }
    
    /**
     * Merges every entry of infos into the cached map in one read and one write; entries with
     * equal keys replace cached ones.
     */
    @Deprecated
    public static void pdateToCacheBatch(String modelType, Map<String, CloudBlackListInfo> infos) {
        if(infos == null || infos.isEmpty()) {
            return;
        }
        Map<String, CloudBlackListInfo> clouds = getCloudFromCache(modelType);
        clouds.putAll(infos);
        BlackListCacheUtils.putToCache(getType(modelType), BlackListType.Cloud, clouds);
    }
    
    /**
     * Stamps the mapped model type value onto info, so the saved row and the preceding delete use
     * the same type. Any throwable marks the transaction for rollback and is rethrown, so the
     * delete and the save commit or roll back together.
     */
    public static void updateToDB(String modelType, CloudBlackListInfo info) {
        if(info == null) {
            return;
        }
        info.setModelType(getType(modelType).getValue());
        IDataEntityType dt = OrmUtils.getDataEntityType(CloudBlackListInfo.class);
        try(TXHandle txHandle = TX.required()) {
            try {
                // Deleting first makes the save replace, rather than add to, the row for this
                // cloud id and model type.
                delete(info, modelType);
                BusinessDataWriter.save(dt, new Object[] { info });
            } catch (Throwable e) {
                txHandle.markRollback();
                throw e;
            }
        }
    }

    /**
     * Removes rows matching the info's cloud id and the model type value, bound as a string
     * parameter.
     */
    private static void delete(CloudBlackListInfo info, String modelType) {
        String sql = String.format("delete from %s where fcloudid = ? and fmodeltype = ? ",
                CloudBlackListInfo.T_BAS_CloudBlackList);
        DB.execute(DBRoute.meta, sql,
                new Object[] { info.getCloudId(), String.valueOf(getType(modelType).getValue()) });
    }
    
    /**
     * Each value goes through updateToDB on its own, one delete-and-save per entry. Map keys are
     * not used; the cloud id inside each info drives the delete.
     */
    public static void updateToDBBatch(String modelType, Map<String, CloudBlackListInfo> infos) {
        if(infos == null || infos.isEmpty()) {
            return;
        }
        for(Map.Entry<String, CloudBlackListInfo> entry : infos.entrySet()) {
            updateToDB(modelType, entry.getValue());
        }
    }
    
    /**
     * Returns the database rows for the model type when there are any. Otherwise, only if the
     * loadblacklist parameter is true and the product file setting lists cloud ids, it builds one
     * disabled info per listed id. Name and number come from the matching entry in clouds. Nothing
     * built here is saved. In every other case the result is an empty map.
     */
    public static Map<String, CloudBlackListInfo> getCloudBlackList(String modelType, DynamicObjectCollection clouds) {
        Map<String, CloudBlackListInfo> cloudInfos = getCloudFromDB(modelType);
        if(cloudInfos != null && !cloudInfos.isEmpty()) {
            return cloudInfos;
        } else {
            if(isLoadBlackList()) {
                ProductBlackList blackList = ProductFileServiceHelper.loadBlackListSetting();
                if (blackList != null && !blackList.getCloudBlackList().isEmpty()) {
                    List<String> clouldBlackList = blackList.getCloudBlackList();
                    cloudInfos = new HashMap<String, CloudBlackListInfo>(clouldBlackList.size());
                    Map<String, DynamicObject> cloudsMap = groupClouds(clouds);
                    for (String cloudId : clouldBlackList) {
                        // Both stay empty when the listed cloud id has no entry in clouds.
                        String cloudName = "";
                        String cloudNum = "";
                        DynamicObject cloudValue = cloudsMap.get(cloudId);
                        if (cloudValue != null) {
                            DynamicObject obj = cloudsMap.get(cloudId);
                            cloudName = obj.getString("name");
                            cloudNum = obj.getString("number");
                        }
                        // A fresh global id is drawn on every call, so two calls give the same
                        // cloud different ids.
                        long id = DB.genGlobalLongId();
                        CloudBlackListInfo info = new CloudBlackListInfo(id, cloudId, cloudName, cloudNum, true);
                        cloudInfos.put(cloudId, info);
                    }
                    return cloudInfos;
                }
            }
            
        }
        return new HashMap<>(1);
    }
    
    /**
     * An empty map when nothing is cached for the mapped type; otherwise the JSON is read as a
     * CloudBlackListMap.
     */
    private static Map<String, CloudBlackListInfo> getCloudFromCache(String modelType) {
        String cached = BlackListCacheUtils.getFromCache(getType(modelType), BlackListType.Cloud);
        Map<String, CloudBlackListInfo> clouds= new HashMap<String, CloudBlackListInfo>(10);
        if (cached != null) {
            clouds = SerializationUtils.fromJsonString(cached, CloudBlackListMap.class);
        }
        return clouds;
    }

    /**
     * The model type value is formatted straight into the SQL text. Rows are keyed by cloud id, so
     * a later row with the same cloud id replaces an earlier one in the map.
     */
    private static Map<String, CloudBlackListInfo> getCloudFromDB(String modelType) {
        String sql = String.format("select FID, FCLOUDID, FCLOUDNUM, FCLOUDNAME, FDISABLE, FMODELTYPE from %s where FMODELTYPE = '%s'"
                ,CloudBlackListInfo.T_BAS_CloudBlackList, getType(modelType).getValue());
        ResultSetHandler<Map<String, CloudBlackListInfo>> callBackHanlder = (rs) -> {
            Map<String, CloudBlackListInfo> map = new HashMap<>(16);
            try {
                while (rs.next()) {
                    long id = rs.getLong("FID");
                    String cloudId = rs.getString("FCLOUDID");
                    String cloudNum = rs.getString("FCLOUDNUM");
                    String cloudName = rs.getString("FCLOUDNAME");
                    boolean disable = rs.getBoolean("FDISABLE");
                    int type = rs.getInt("FMODELTYPE");
                    CloudBlackListInfo info = new CloudBlackListInfo(id, cloudId, cloudName, cloudNum, disable);
                    info.setModelType(type);
                    map.put(cloudId, info);
                }
                return map;
            } catch (SQLException e) {
                // SQL errors surface as KDException with the SQL error code and the driver
                // message.
                throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
            }
        };
        return DB.query(DBRoute.meta, sql, callBackHanlder);
    }
    
    public static void clearCache(String modelType) {
        BlackListCacheUtils.removeCache(getType(modelType), BlackListType.Cloud);
    }

    /**
     * Removes every row of the mapped model type, outside any transaction opened here.
     */
    public static void deleteAll(String modelType) {
        String sql = String.format("delete from %s where fmodeltype = '%s' ",
                CloudBlackListInfo.T_BAS_CloudBlackList, getType(modelType).getValue());
        DB.execute(DBRoute.meta, sql);
    }
    
    /**
     * Collects ids of disabled entries only, since a disabled flag marks a black-listed cloud, app
     * or form. Each source with no rows yields an empty list, so the file always holds all three
     * lists. Returns what saveBlackListAsTempFile returns.
     */
    public static String exportResourceFile(String modelType) {
        Map<String, CloudBlackListInfo> cloudInfos = getCloudFromDB(modelType);
        Map<String, AppBlackListInfo> appInfos = AppBlackListSaveHelper.getAppFromDB(modelType);
        Map<String, FormBlackListInfo> formInfos = FormBlackListSaveHelper.getFormFromDB(modelType);
        ProductBlackList pbl = ProductFileServiceHelper.creatProductBlackList();
        if (cloudInfos != null && !cloudInfos.isEmpty()) {
            List<String> cloudIds = new ArrayList<>(10);
            for(Map.Entry<String, CloudBlackListInfo> entry : cloudInfos.entrySet()) {
                CloudBlackListInfo info = entry.getValue();
                if(info.isDisable()) {
                    cloudIds.add(info.getCloudId());
                }
            }
            pbl.setCloudBlackList(cloudIds);
        } else {
            pbl.setCloudBlackList(new ArrayList<>(1));
        }
        if(appInfos != null && !appInfos.isEmpty()) {
            List<String> appIds = new ArrayList<>(10);
            for (Map.Entry<String, AppBlackListInfo> entry : appInfos.entrySet()) {
                AppBlackListInfo info = entry.getValue();
                if(info.isDisable()) {
                    appIds.add(info.getAppId());
                }
                // Menu ids are set from the app's function JSON even when the app itself is not
                // disabled.
                if(StringUtils.isNotBlank(info.getFunctionInner())) {
                    List<FunctionBlackListInfo> functions = SerializationUtils.fromJsonStringToList(info.getFunctionInner(), FunctionBlackListInfo.class);
                    List<String> funcIds = new ArrayList<>(functions.size());
                    for(FunctionBlackListInfo funcInfo : functions) {
                        funcIds.add(funcInfo.getMenuId());
                    }
                    pbl.setAppMenuBlackList(info.getAppId(), funcIds);
                }
            }
            pbl.setAppBlackList(appIds);
        } else {
            pbl.setAppBlackList(new ArrayList<>(1));
        }
        if(formInfos != null && !formInfos.isEmpty()) {
            List<String> formIds = new ArrayList<>(10);
            for (Map.Entry<String, FormBlackListInfo> entry : formInfos.entrySet()) {
                FormBlackListInfo info = entry.getValue();
                if(info.isDisable()) {
                    formIds.add(info.getFormId());
                }
            }
            pbl.setFormBlackList(formIds);
        } else {
            pbl.setFormBlackList(new ArrayList<>(1));
        }
        return ProductFileServiceHelper.saveBlackListAsTempFile(pbl, getType(modelType).getValue());
    }
    
    /**
     * Limits the export to the cloud of blackList. The cloud list holds at most that one id, and
     * only if its row is disabled. Apps and their menus come only from that cloud. Forms are kept
     * only when disabled and owned by an app of that cloud. blackList is also passed on to the
     * file save.
     */
    public static String exportResourceFile(String modelType, CloudBlackListInfo blackList) {
    	Map<String, CloudBlackListInfo> cloudInfos = getCloudFromDB(modelType);
        Map<String, AppBlackListInfo> appInfos = AppBlackListSaveHelper.getAppFromDB(modelType);
        Map<String, FormBlackListInfo> formInfos = FormBlackListSaveHelper.getFormFromDB(modelType);
        ProductBlackList pbl = ProductFileServiceHelper.creatProductBlackList();
        if (cloudInfos != null && !cloudInfos.isEmpty()) {
            List<String> cloudIds = new ArrayList<>(10);
            for(Map.Entry<String, CloudBlackListInfo> entry : cloudInfos.entrySet()) {
                CloudBlackListInfo info = entry.getValue();
                if(info.isDisable() && info.getCloudId().equals(blackList.getCloudId())) {
                    cloudIds.add(info.getCloudId());
                }
            }
            pbl.setCloudBlackList(cloudIds);
        } else {
            pbl.setCloudBlackList(new ArrayList<>(1));
        }
        List<String> appIds = new ArrayList<>(10);
        if(appInfos != null && !appInfos.isEmpty()) {
            for (Map.Entry<String, AppBlackListInfo> entry : appInfos.entrySet()) {
                AppBlackListInfo info = entry.getValue();
                // Apps of other clouds are skipped entirely, menu lists included.
                if(!info.getCloudId().equals(blackList.getCloudId())) {
                    continue;
                }
                if(info.isDisable()) {
                    appIds.add(info.getAppId());
                }
                if(StringUtils.isNotBlank(info.getFunctionInner())) {
                    List<FunctionBlackListInfo> functions = SerializationUtils.fromJsonStringToList(info.getFunctionInner(), FunctionBlackListInfo.class);
                    List<String> funcIds = new ArrayList<>(functions.size());
                    for(FunctionBlackListInfo funcInfo : functions) {
                        funcIds.add(funcInfo.getMenuId());
                    }
                    pbl.setAppMenuBlackList(info.getAppId(), funcIds);
                }
            }
            pbl.setAppBlackList(appIds);
        } else {
            pbl.setAppBlackList(new ArrayList<>(1));
        }
        // The set comes from AppBlackListSaveHelper for this cloud id and decides which forms
        // belong to it.
        Set<String> appIdsByCloud = AppBlackListSaveHelper.getAppIdsByCloud(blackList.getCloudId());
        if(formInfos != null && !formInfos.isEmpty()) {
            List<String> formIds = new ArrayList<>(10);
            for (Map.Entry<String, FormBlackListInfo> entry : formInfos.entrySet()) {
                FormBlackListInfo info = entry.getValue();
                if(info.isDisable() && appIdsByCloud.contains(info.getAppId())) {
                    formIds.add(info.getFormId());
                }
            }
            pbl.setFormBlackList(formIds);
        } else {
            pbl.setFormBlackList(new ArrayList<>(1));
        }
        return ProductFileServiceHelper.saveBlackListAsTempFile(pbl, getType(modelType).getValue(), blackList);
    }
    
    /**
     * modelType is not used. Both the black list cache and the form cache are cleared, the latter
     * with an empty list.
     */
    public static void resetBlackList(String modelType) {
        ProductFileServiceHelper.clearBlackListCache();
        ProductFileServiceHelper.clearFormCache(new ArrayList<>());
    }
    
    /**
     * "2" gives Enterprise and "3" gives Exclusive. Null, blank and any other value, such as "1",
     * give Standard.
     */
    private static ProductModelType getType(String modelType) {
        ProductModelType type =ProductModelType.Standard;
        if(StringUtils.isBlank(modelType)) {
            return type;
        } else {
            switch(modelType) {
                case "2":
                    type = ProductModelType.Enterprise;
                    break;
                case "3":
                    type = ProductModelType.Exclusive;
                    break;
                default:
            }
            
        }
        return type;
    }
    
    /**
     * Indexes clouds by their "id" string, so a duplicate id keeps the last object. Null or empty
     * input gives an empty map.
     */
    private static Map<String, DynamicObject> groupClouds(DynamicObjectCollection clouds) {
        if (clouds != null && !clouds.isEmpty()) {
            Map<String, DynamicObject> map = new HashMap<>(clouds.size());
            for (DynamicObject obj : clouds) {
                String cloudId = obj.getString("id");
                map.put(cloudId, obj);
            }
            return map;
        }
        return new HashMap<>(1);
    }
    
    /**
     * False when the parameter is absent or its value is blank per StringUtils.isBlank. Otherwise
     * the value is cast to boolean, so it must be stored as a Boolean.
     */
    protected static boolean isLoadBlackList() {
        Map<String, Object> paramData = ParameterReader.loadPublicParameterFromCache();
        if(!paramData.containsKey(LOAD_BLACK_LIST)) {
            return false;
        }
        Object value = paramData.get(LOAD_BLACK_LIST);
        return StringUtils.isBlank(value) ? false : (boolean) value;
    }
}
