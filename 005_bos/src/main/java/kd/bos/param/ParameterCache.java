/*
 * Builds its distributed-cache keys from the current account id, a prefix and usually a form id.
 * List and custom parameters are stored as fields under one key, so many users share that key. The
 * local-cache methods only pass calls on, except putBatchAppParameter, which rekeys its maps with
 * genAppInnerKey before storing.
 */
package kd.bos.param;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.param.ParamPublishObject;

/**
 * 参数缓存
 * <p>
 * 表单参数（数据与版本）、列表参数和用户客制化参数存于分布式缓存，按账套分区；
 * 公共参数、应用参数和参数发布对象存于本地缓存 {@link ParameterLocalCache}。
 */
public class ParameterCache {

	private static final String REGION = "parameter";
	private static final String BILL_PARAM = "billparam.";
	private static final String BILL_PARAM_VER = "billparamver.";
	private static final String LIST_PARAM = "listparam.";
	private static final String CUST_PARAM = "custparam";

	private ParameterCache() {
	}

	/**
	 * The region is looked up on each call rather than kept in a field.
	 */
	private static DistributeSessionlessCache getCache() {
		return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REGION);
	}

	/**
	 * Prefixing the account id keeps accounts apart; if getAcctId returns 100, form sal_order's
	 * data key is 100.billparam.sal_order.
	 */
	private static String key(String name) {
		return CacheKeyUtil.getAcctId() + "." + name;
	}

	public static String loadBillParamObj(String formId) {
		return getCache().get(key(BILL_PARAM + formId));
	}

	public static void putBillParamObj(String formId, String data) {
		getCache().put(key(BILL_PARAM + formId), data);
	}

	public static String loadBillParamVer(String formId) {
		return getCache().get(key(BILL_PARAM_VER + formId));
	}

	public static void putBillParamVer(String formId, String version) {
		getCache().put(key(BILL_PARAM_VER + formId), version);
	}

	public static void removeBillParamCache(String formId) {
		// The data and version entries are removed together, so neither is left without the other.
		getCache().remove(new String[] { key(BILL_PARAM + formId), key(BILL_PARAM_VER + formId) });
	}

	public static String loadListParamFromCache(String formId, long userId, String listOption) {
		// The field joins user id and list option; user 7 with option main gives field 7.main
		// under the form's listparam key.
		return getCache().get(key(LIST_PARAM + formId), userId + "." + listOption);
	}

	public static void putListParamToCache(String formId, long userId, String listOption, String data) {
		getCache().put(key(LIST_PARAM + formId), userId + "." + listOption, data);
	}

	public static void removeListParamCache(String formId, long userId, String listOption) {
		getCache().remove(key(LIST_PARAM + formId), userId + "." + listOption);
	}

	public static String getCustParamFromCache(long userId, String formId, String paramKey) {
		// All custom parameters of one account share one key, and each user, form and parameter is
		// a field, such as 7.sal_order.color.
		return getCache().get(key(CUST_PARAM), custField(userId, formId, paramKey));
	}

	public static void putCustParamToCache(long userId, String formId, String paramKey, String value) {
		getCache().put(key(CUST_PARAM), custField(userId, formId, paramKey), value);
	}

	public static void removeCustParamCache(long userId, String formId, String paramKey) {
		getCache().remove(key(CUST_PARAM), custField(userId, formId, paramKey));
	}

	/** 清除当前账套全部用户客制化参数缓存 */
	public static void removeCustParamCache() {
		// removeType drops the whole key, clearing every user's fields at once.
		getCache().removeType(key(CUST_PARAM));
	}

	private static String custField(long userId, String formId, String paramKey) {
		return userId + "." + formId + "." + paramKey;
	}

	public static Map<String, Object> getPublicParameter() {
		return ParameterLocalCache.getPublicParameter();
	}

	public static void putPublicParameter(Map<String, Object> param) {
		ParameterLocalCache.putPublicParameter(param);
	}

	public static Map<String, Object> getAppParameter(String appId, String viewType, long orgId, long acctBookId) {
		return ParameterLocalCache.getAppParameter(appId, viewType, orgId, acctBookId);
	}

	public static void putAppParameter(String appId, String viewType, long orgId, long acctBookId, Map<String, Object> param) {
		ParameterLocalCache.putAppParameter(appId, viewType, orgId, acctBookId, param);
	}

	public static Map<String, Map<String, Object>> getBatchAppParameterByOrg(String appId, String viewType, List<Long> orgIds,
			long acctBookId) {
		return ParameterLocalCache.getBatchAppParameterByOrg(appId, viewType, orgIds, acctBookId);
	}

	/**
	 * 缓存按组织批量读取的应用参数
	 * @param params 以组织ID为键的参数
	 */
	public static void putBatchAppParameter(String appId, String viewType, long acctBookId, Map<String, Map<String, Object>> params) {
		if (params == null) {
			return;
		}
		// The new map is sized to the input because each entry maps to exactly one rekeyed entry.
		Map<String, Map<String, Object>> byKey = new HashMap<>(params.size());
		for (Map.Entry<String, Map<String, Object>> entry : params.entrySet()) {
			// Map keys must be numeric org ids, since a non-numeric key throws
			// NumberFormatException before anything is stored; view type Bill, org 5 and book 0
			// give bill.5.0.
			byKey.put(genAppInnerKey(viewType, Long.parseLong(entry.getKey()), acctBookId), entry.getValue());
		}
		ParameterLocalCache.putBatchAppParameterByOrg(appId, byKey);
	}

	/** 批量应用参数缓存中一个组织的键，与 {@link ParameterLocalCache#getBatchAppParameterByOrg} 一致 */
	public static String genAppInnerKey(String viewType, long orgId, long acctBookId) {
		// Lower-casing the key makes view types that differ only in case share one entry.
		return (viewType + "." + orgId + "." + acctBookId).toLowerCase();
	}

	public static ParamPublishObject getParamPublishObject(String cloudId, String appId) {
		return ParameterLocalCache.getParamPublishObject(cloudId, appId);
	}

	public static void putParamPublishObject(ParamPublishObject publishObject) {
		ParameterLocalCache.putParamPublishObject(publishObject);
	}

	public static void removeParameter(String cloudId, String appId) {
		// Both the app's parameters and its publish object are dropped, so neither outlives the
		// other.
		ParameterLocalCache.removeParameter(cloudId, appId);
		ParameterLocalCache.removeParamPublishObject(cloudId, appId);
	}

	public static void removeBatchParameter(String cloudId, String appId) {
		ParameterLocalCache.removeBatchParameter(cloudId, appId);
	}
}
