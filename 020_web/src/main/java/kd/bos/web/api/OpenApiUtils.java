/*
 * Looks up rows of open_apiservice that are enabled and have the matching apiservicetype, found in
 * one of three ways: by operation (form id plus operation key), by custom number, or by AI
 * command. The getApiserviceIdfor* methods return the first matching row's id. The checkHMApifor*
 * methods compare that row's stored HTTP method with the request, but they query only when the
 * system property api.httpmethod.match is "true". getAllowGuestApis supplies the guest id set that
 * OpenApiLocalCache stores.
 */
package kd.bos.web.api;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OpenApiUtils {
    private static final String API_SERVICETYPE = "apiservicetype";
    private static final String ENABLE = "enable";
    private static final String APISERVICEID = "id";
    private static final String APISERVICETYPE_OPERATION = "0";
    private static final String APISERVICETYPE_AI = "1";
    private static final String APISERVICETYPE_CUSTOM = "2";
    /**
     * Returns true only when a matching service exists and its configured method differs from
     * httpmethod; it returns false when the check is switched off or no row matches.
     */
    static boolean checkHMApiforOp(String formId, String operationKey, String httpmethod) {
        if (verifyHttpmethodMatched()) return false;
        QFilter[] qFilters = getFilterforOp(formId, operationKey);
        return getApi(httpmethod,qFilters);
    }
    private static boolean getApi(String httpmethod, QFilter[] qFilters){
        DynamicObjectCollection apis = getApis("httpmethod",qFilters);
        if (apis.size() > 0) {
            String httpMethodapiSet = apis.get(0).getString("httpmethod");
            // A stored "0" maps to "Get" and any other value maps to "Post", and the comparison is
            // case-sensitive; for example, stored "0" with request "Post" gives true. httpmethod
            // must be non-null.
            return !(httpmethod.equals(httpMethodapiSet.equals("0") ? "Get" : "Post"));
        }
        return false;
    }
    private static DynamicObjectCollection getApis(String selectFields,QFilter[] qFilters){
       return QueryServiceHelper.query("open_apiservice", selectFields, qFilters);
    }
    static boolean checkHMApiforCus(String number, String httpmethod) {
        if (verifyHttpmethodMatched()) return false;
        QFilter[] qFilters = getFilterforCus(number);
        return getApi(httpmethod,qFilters);
    }
    static boolean checkHMApiforAi(String command, String httpmethod) {
        if (verifyHttpmethodMatched()) return false;
        QFilter[] qFilters = getFilterforAi(command);
        return getApi(httpmethod,qFilters);
    }
    /**
     * Returns the ids of enabled services that allow guests; duplicate ids collapse in the set.
     */
    static Set<String> getAllowGuestApis() {
        QFilter[] qFilters = new QFilter[2];
        qFilters[0] = new QFilter("allowguest", "=", true);
        qFilters[1] = new QFilter(ENABLE,"=",true);
        DynamicObjectCollection allowGuestApis = getApis(APISERVICEID,qFilters);
        Set<String> apis = new HashSet<>();
        for (DynamicObject obj : allowGuestApis) {
            String url = obj.getString(APISERVICEID);
            apis.add(url);
        }
        return apis;
    }
    /**
     * The apiservicetype codes "0", "1" and "2" select the operation, AI and custom kinds in the
     * three filter builders.
     */
    private static QFilter[] getFilterforOp(String formId, String operationKey) {
        QFilter[] qFilters = new QFilter[4];
        qFilters[0] = new QFilter("bizobject.id", "=", formId);
        qFilters[1] = new QFilter("operation", "=", operationKey);
        qFilters[2] = new QFilter(API_SERVICETYPE,"=",APISERVICETYPE_OPERATION);
        qFilters[3] = new QFilter(ENABLE,"=",true);
        return qFilters;
    }
    private static QFilter[] getFilterforCus(String number) {
        QFilter[] qFilters = new QFilter[3];
        qFilters[0] = new QFilter("number", "=", number);
        qFilters[1] = new QFilter(API_SERVICETYPE,"=",APISERVICETYPE_CUSTOM);
        qFilters[2] = new QFilter(ENABLE,"=",true);
        return qFilters;
    }
    private static QFilter[] getFilterforAi(String command) {
        QFilter[] qFilters = new QFilter[3];
        qFilters[0] = new QFilter("aicommand.ainumber", "=", command);
        qFilters[1] = new QFilter(API_SERVICETYPE,"=",APISERVICETYPE_AI);
        qFilters[2] = new QFilter(ENABLE,"=",true);
        return qFilters;
    }
    static String getApiserviceIdforOp(String formId, String operationKey) {
        QFilter[] qFilters = getFilterforOp(formId, operationKey);
        return getApiserviceId(qFilters);
    }
    static String getApiserviceIdforCus(String number) {
        QFilter[] qFilters = getFilterforCus(number);
        return getApiserviceId(qFilters);
    }
    static String getApiserviceIdforAi(String command) {
        QFilter[] qFilters = getFilterforAi(command);
        return getApiserviceId(qFilters);
    }
    /**
     * Returns null when no row matches, and OpenApiLocalCache.open3rdappsApiCanUsed treats a null
     * service id as allowed.
     */
    private static String getApiserviceId(QFilter[] qFilters) {
        DynamicObjectCollection apis = getApis(APISERVICEID,qFilters);
        if (apis.size() > 0) {
            return apis.get(0).getString(APISERVICEID);
        }
        return null;
    }

    /**
     * Returns true when the property is absent or not exactly "true", and the checkHMApifor*
     * callers then skip the query and return false.
     */
    private static boolean verifyHttpmethodMatched(){
        return !"true".equals(System.getProperty("api.httpmethod.match", "false"));
    }
}
