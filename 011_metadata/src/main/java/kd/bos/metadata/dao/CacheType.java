/*
 * Names the metadata cache type and builds version keys, e.g. id abc gives 0_ver_abc.
 */
package kd.bos.metadata.dao;

public final class CacheType {
	public static String CacheType_Meta = "meta";
	/**
	 * 元数据缓存版本的键
	 */
	public static String getCacheVersionKey(String id)
	{
		return String.format("0_ver_%s", id);

	}
}
