// Stand-in for the platform's SystemParamServiceHelper: reads public, application and bill parameters through ParameterReader.
package kd.bos.servicehelper.parameter;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.param.FormConfigParam;
import kd.bos.param.ParameterReader;

public class SystemParamServiceHelper {

	public static Map<String, Object> loadPublicParametersFromCache() {
		return ParameterReader.loadPublicParameterFromCache();
	}

	public static Object loadPublicParameterFromCache(String key) {
		return loadPublicParametersFromCache().get(key);
	}

	/**
	 * Reads the public parameter from the database, not from the cache.
	 */
	public static Object getPublicParameter(String key) {
		DynamicObject param = ParameterReader.getPublicParameter();
		if (param == null || !param.getDataEntityType().getProperties().containsKey(key)) {
			return null;
		}
		return param.get(key);
	}

	public static Map<String, Object> loadAppParameterFromCache(AppParam appParam) {
		long orgId = appParam.getOrgId() == null ? 0L : appParam.getOrgId();
		long acctBookId = appParam.getActBookId() == null ? 0L : appParam.getActBookId();
		return ParameterReader.loadSystemParameterFromCache(appParam.getCloudId(), appParam.getAppId(),
				appParam.getViewType(), orgId, acctBookId);
	}

	/**
	 * The bill parameter "isviewbill" of the entity: whether a list opens its bills to view rather
	 * than to modify. Null when the entity has no such parameter.
	 */
	public static Boolean isViewBill(String entityNumber) {
		Map<String, Object> billParam = ParameterReader.loadBillParameterObjectFromCache(entityNumber);
		Object value = billParam == null ? null : billParam.get("isviewbill");
		return value instanceof Boolean ? (Boolean) value : null;
	}

	/**
	 * Error messages carry the stack trace when the system property exception_showstacktrace is
	 * "true" or the public parameter showstacktrace is set.
	 */
	public static boolean isShowStackTrace() {
		if ("true".equals(System.getProperty("exception_showstacktrace"))) {
			return true;
		}
		Object value = loadPublicParametersFromCache().get("showstacktrace");
		return value instanceof Boolean && (Boolean) value;
	}

	public static FormConfigParam getConfig() {
		return new FormConfigParam();
	}
}
