/*
 * Serves bill, bill-type, group-control, public and system parameter lookups by passing them
 * straight to ParameterReader, and adds static helpers that decide per account whether it counts
 * as private cloud and which yzjurl it uses. Both helpers share the distributed sessionless cache
 * region "config-saascache", keyed by account id plus a suffix. Both fall back to
 * getBasSysparameter, which reads one JSON row from t_bas_sysparameter on the basedata route.
 * Failures are logged and swallowed, so callers get a default value instead of an exception.
 */
package kd.bos.mservice.sysparam;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.param.ParameterReader;

public class SystemParamServiceImpl implements SystemParamService {

    private static final String FALSE = "false";
    private static Log log = LogFactory.getLog(SystemParamServiceImpl.class);

    public Object getBillParameter(String formId,String key){
        DynamicObject o = ParameterReader.getBillParameter(formId);
        // Returns only the single named property from the form's parameter object.
        return o.get(key);
    }

    public Object getBillTypeParameter(String formId,
                                       String paramFormId,
                                       long billTypeId){
        return ParameterReader.getBillTypeParameter(formId, paramFormId, billTypeId);
    }

    public List<String> getGroupControlFields(String formId){
        return ParameterReader.getGroupControlFields(formId);
    }

    public Object loadPublicParameterFromCache(String key) {
        // Fetches the whole public parameter map on each call and picks one entry, so a missing
        // key yields null.
        return loadPublicParametersFromCache().get(key);
    }

    public Map<String, Object> loadPublicParametersFromCache() {
        return ParameterReader.loadPublicParameterFromCache();
    }

    public Map<String, Object> loadSystemParameterFromCache(String cloudId,
                                                            String appId,
                                                            String viewType,
                                                            long orgId,
                                                            long acctBookId) {
        return ParameterReader.loadSystemParameterFromCache(
                cloudId, appId, viewType, orgId, acctBookId);
    }

    public static Boolean checkIsPrivateCloud(String accountId) {
        // Starts as "false", so an exception thrown before any value is found makes the method
        // return false.
        String saas = FALSE;
        int timeOut = 60;
        try {
            DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(
                    "config-saascache");
            String cacheKey = accountId + "-config-saascache";
            saas = cache.get(cacheKey);
            // A cached value is used only if it is exactly "true" or "false"; empty or any other
            // text triggers recomputation.
            if(StringUtils.isEmpty(saas) || !(saas.equals("true") || saas.equals("false"))){
                Account account = AccountUtils.getAccountById(accountId);
                // A non-empty user source type output without "1" decides the result alone:
                // containing "2" gives "false", anything else gives "true", e.g. "2" gives false
                // and "3" gives true.
                if(StringUtils.isNotEmpty(account.getUserSourceTypeOutput()) && !account.getUserSourceTypeOutput().contains("1")){
                    saas = account.getUserSourceTypeOutput().contains("2") ? FALSE : "true";
                }else {
                    // Otherwise yzjdeploymentmode from the base parameter decides: "1" gives
                    // "false" and any other non-empty value gives "true". If it is absent, saas
                    // keeps whatever the cache returned.
                    JSONObject result = getBasSysparameter(accountId);
                    if(null != result && StringUtils.isNotEmpty(result.getString("yzjdeploymentmode"))){
                        saas = result.getString("yzjdeploymentmode").equals("1") ? FALSE : "true";
                    }
                }
            }
            // Written back even on a cache hit, which refreshes the entry with a timeout of 60.
            cache.put(cacheKey, saas, timeOut);
        } catch (Exception e){
            log.error("checkIsPublic异常:", e);
        }
        // parseBoolean returns true only for "true", ignoring case; null or anything else gives
        // false.
        return Boolean.parseBoolean(saas);
    }

    public static String getYzjUrl(String accountId){
        int timeOut = 10;
        String yzjurl = "";
        try {
            DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("config-saascache");
            String cacheKey = accountId + "-config-yzjurl";
            yzjurl = cache.get(cacheKey);
            // A non-empty cached url is returned without touching the database.
            if(StringUtils.isEmpty(yzjurl)){
                JSONObject result = getBasSysparameter(accountId);
                // An empty or "1" syncmode returns the value read from the cache unchanged and
                // caches nothing, so later calls repeat the query.
                if(null != result && (StringUtils.isEmpty(result.getString("syncmode")) || "1".equals(result.getString("syncmode")))){
                    return yzjurl;
                }
                if(null != result && StringUtils.isNotEmpty(result.getString("yzjurl"))){
                    yzjurl = result.getString("yzjurl");
                    // Strips one trailing slash only, e.g. "abc//" becomes "abc/".
                    if(yzjurl.endsWith("/")){
                        yzjurl = yzjurl.substring(0,yzjurl.length() - 1);
                    }
                    // Cached with a timeout of 10, shorter than the private-cloud flag's 60.
                    cache.put(cacheKey, yzjurl, timeOut);
                }
            }
        } catch (Exception e){
            log.error("getYzjUrl异常:", e);
        }
        return yzjurl;
    }

    public static JSONObject getBasSysparameter(String accountId){
        // Stays an empty object when the query fails or finds no row.
        JSONObject result = new JSONObject();
        try {
            String sql = " SELECT fdata from t_bas_sysparameter " +
                    "WHERE fviewtypeid='15' AND forgid=100000 AND fsubsystem='application/SYS/base' ";
            String algoKey = "kd.bos.mservice.sysparam.query_t_bas_sysparameter";
            // try-with-resources closes the DataSet even if reading the row throws.
            try (DataSet dataSet = DB.queryDataSet(algoKey, DBRoute.basedata, sql)) {
                // Only the first matching row is read; any further rows are ignored.
                if(dataSet.hasNext()){
                    Row row = dataSet.next();
                    String data = row.getString("fdata");
                    result = JSONObject.parseObject(data);
                }
            }
        } catch (Exception e){
            log.error("checkIsPublic异常:", e);
        }
        return result;
    }
}
