/*
 * Keeps serialized form metadata and other runtime metadata in a local memory cache named
 * "FormMetadata", obtained per account id taken from CacheKeyUtil. Every read and write builds a
 * lowercased key from the form id, the numeric value of a RuntimeMetaType and optionally a
 * sub-key, prefixed by the current app group unless that group is blank or "defaultGroup". remove
 * deletes the set of keys one form number can occupy for the current account and group.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.gray.AppGroupUtils;

class FormMetadataLocalCache
{
  private static final String CONFIG = "Config";
  private static final String FILTER = "Filter";
  private static final String QINGVIEW = "qingview";
  private static final String TOOL_BAR = "ToolBar";
  private static final String LIST = "List";

  /**
   * Sub-keys cleared for both List and MobList metadata in remove; since keys are lowercased,
   * "Config" and "config" map to the same entry.
   */
  private static final String[] KEYSTOCLEAR = new String[] { "Config", "Filter", "qingview", "ToolBar", "List" };

  private FormMetadataLocalCache() {
  }

  /**
   * Obtained on every call with the same name and settings, keyed by account id, so each account
   * reads and writes its own cache.
   */
  private static LocalMemoryCache getLocalCache(String acctId) {
    CacheConfigInfo info = new CacheConfigInfo();
    info.setTimeout(43200);
    info.setMaxMemSize(10000);
    return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(acctId, "FormMetadata", info);
  }

  /**
   * Plain variant: the key is made from the type and form id only, the same key that remove builds
   * for each RuntimeMetaType.
   */
  public static void cacheRuntimeMetaTypeMeta(String formId, RuntimeMetaType runtimeMetaType, Object value) {
    getLocalCache(CacheKeyUtil.getAcctId()).put(getCacheKey(runtimeMetaType, formId), value);
  }

  /**
   * Unchecked cast: a value of a different type fails with ClassCastException where the caller
   * assigns the result.
   */
  public static <T> T getRuntimeMetaTypeMeta(String formId, RuntimeMetaType runtimeMetaType) {
    return (T)getLocalCache(CacheKeyUtil.getAcctId()).get(getCacheKey(runtimeMetaType, formId));
  }

  /**
   * Sub-key variant: stores under form id, type and key, the shape remove uses for the List and
   * MobList entries.
   */
  public static void cacheRuntimeMetaTypeMeta(String formId, RuntimeMetaType runtimeMetaType, String key, Object value) {
    getLocalCache(CacheKeyUtil.getAcctId()).put(getCacheKey(formId, runtimeMetaType, key), value);
  }

  public static <T> T getRuntimeMetaTypeMeta(String formId, RuntimeMetaType runtimeMetaType, String key) {
    return (T)getLocalCache(CacheKeyUtil.getAcctId()).get(getCacheKey(formId, runtimeMetaType, key));
  }

  /**
   * Reads the serialized config string that putFormConfig stored under the Config type key.
   */
  public static String getFormConfig(String formId)
  {
    LocalMemoryCache localCache = getLocalCache(CacheKeyUtil.getAcctId());
    return (String)localCache.get(getCacheKey(RuntimeMetaType.Config, formId));
  }

  public static void putFormConfig(String formId, String strConfig) {
    LocalMemoryCache localCache = getLocalCache(CacheKeyUtil.getAcctId());
    localCache.put(getCacheKey(RuntimeMetaType.Config, formId), strConfig);
  }

  /**
   * Root control metadata is stored as a string under the Form type key.
   */
  public static void putRootControl(String formId, String formMetaStr) {
    LocalMemoryCache localCache = getLocalCache(CacheKeyUtil.getAcctId());
    localCache.put(getCacheKey(RuntimeMetaType.Form, formId), formMetaStr);
  }

  public static String getRootControl(String formId) {
    LocalMemoryCache localCache = getLocalCache(CacheKeyUtil.getAcctId());
    return (String)localCache.get(getCacheKey(RuntimeMetaType.Form, formId));
  }

  public static String getAllEntityRules(String formId) {
    LocalMemoryCache localCache = getLocalCache(CacheKeyUtil.getAcctId());
    return (String)localCache.get(getCacheKey(RuntimeMetaType.Rule, formId));
  }

  public static void putAllEntityRules(String formId, String formRulesStr) {
    LocalMemoryCache localCache = getLocalCache(CacheKeyUtil.getAcctId());
    localCache.put(getCacheKey(RuntimeMetaType.Rule, formId), formRulesStr);
  }

  /**
   * Keys use the current app group only, so entries cached under other groups for the same number
   * stay in place.
   */
  public static void remove(String number) {
    LocalMemoryCache localCache = getLocalCache(CacheKeyUtil.getAcctId());
    List<String> keys = new ArrayList<>(10);
    // One plain key per RuntimeMetaType covers entries written without a sub-key.
    for (RuntimeMetaType type : RuntimeMetaType.values()) {
      keys.add(getCacheKey(type, number));
    }
    // List and MobList sub-key entries are removed only for the five names in KEYSTOCLEAR; other
    // sub-keys stored with those types remain.
    for (String keystoclear : KEYSTOCLEAR) {
      keys.add(getCacheKey(number, RuntimeMetaType.List, keystoclear));
    }
    for (String keystoclear : KEYSTOCLEAR) {
      keys.add(getCacheKey(number, RuntimeMetaType.MobList, keystoclear));
    }
    keys.add(getCacheKey(RuntimeMetaType.DecimalFields, number));
    keys.add(getCacheKey(RuntimeMetaType.DateTimeFields, number));
    // All collected keys go to the cache in a single remove call.
    localCache.remove(keys.toArray(new String[0]));
  }

  /**
   * Example: formId "Bd_Bill" in app group "G1" gives "g1.bd_bill.<type value>"; in "defaultGroup"
   * or with no group it gives "bd_bill.<type value>".
   */
  private static String getCacheKey(RuntimeMetaType runtimeMetaType, String formId) {
    String appGroup = AppGroupUtils.getCurrentAppGroup();

    if ((StringUtils.isNotBlank(appGroup)) && (!"defaultGroup".equals(appGroup)))
    {
      return String.format("%s.%s.%s", new Object[] { appGroup, formId, Short.valueOf(runtimeMetaType.getValue()) }).toLowerCase();
    }

    return String.format("%s.%s", new Object[] { formId, Short.valueOf(runtimeMetaType.getValue()) }).toLowerCase();
  }

  /**
   * Same group rule with the sub-key appended: "Bd_Bill", List and "Filter" with no group give
   * "bd_bill.<List value>.filter".
   */
  private static String getCacheKey(String formId, RuntimeMetaType runtimeMetaType, String key) {
    String appGroup = AppGroupUtils.getCurrentAppGroup();

    if ((StringUtils.isNotBlank(appGroup)) && (!"defaultGroup".equals(appGroup)))
    {
      return String.format("%s.%s.%s.%s", new Object[] { appGroup, formId, Short.valueOf(runtimeMetaType.getValue()), key }).toLowerCase();
    }

    return String.format("%s.%s.%s", new Object[] { formId, Short.valueOf(runtimeMetaType.getValue()), key }).toLowerCase();
  }
}
