/*
 * Stores blacklist JSON in one distributed sessionless cache, with one root key per account and
 * product model type and one field per blacklist type under it. putToCache serializes the value
 * and getFromCache returns the raw JSON string. The one-argument removeCache drops the whole root
 * entry for a product model type, while the two-argument form removes only one blacklist type.
 */
package kd.bos.designer.productmodel.kit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.productmodel.BlackSettingCacheManager.ProductModelType;

public class BlackListCacheUtils {
    private static final String PRODUCT_MODEL_BLACK_LIST = "PRODUCT_MODEL_BLACK_LIST";
    /**
     * A single cache region, named by the constant, is shared by every caller of this class.
     */
    private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(PRODUCT_MODEL_BLACK_LIST);

    protected static void putToCache(ProductModelType productModelType, BlackListType blackListType, Object info) {
        String rootCacheKey = getRootCacheKey(productModelType.getNumber());
        String key = genBlackListCacheKey(blackListType.getNumber());
        putToCache(rootCacheKey, key, SerializationUtils.toJsonString(info));
    }

    private static void putToCache(String type, String key, String data) {
        cache.put(type, key, data);
    }

    protected static String getFromCache(ProductModelType productModelType, BlackListType blackListType) {
        String type = getRootCacheKey(productModelType.getNumber());
        String key = genBlackListCacheKey(blackListType.getNumber());
        // Reads go straight to the distributed cache, so putToCache and removeCache are
        // seen at once by later reads in the same thread.
        return cache.get(type, key);
    }

    private static String getRootCacheKey(String productModel) {
        // The root key joins the account id, the constant and the product model number. For
        // example, number 1 under account A gives "A_PRODUCT_MODEL_BLACK_LIST_1".
        return String.format("%s_%s_%s", CacheKeyUtil.getAcctId(), PRODUCT_MODEL_BLACK_LIST, productModel);
    }

    private static String genBlackListCacheKey(String key) {
        // The field name is lowercased after the suffix is added. For example, a blacklist type
        // number "App" becomes "app.cache_key".
        return (key + ".cache_key").toLowerCase();
    }

    protected static void removeCache(ProductModelType productModelType) {
        String type = getRootCacheKey(productModelType.getNumber());
        cache.remove(type);
    }

    protected static void removeCache(ProductModelType productModelType, BlackListType blackListType) {
        String type = getRootCacheKey(productModelType.getNumber());
        String key = genBlackListCacheKey(blackListType.getNumber());
        cache.remove(type, key);
    }
}
