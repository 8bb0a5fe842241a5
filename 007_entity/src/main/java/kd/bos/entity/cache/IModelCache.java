/*
 * Implemented by RedisModelCache; repositories store the whole package or one entry's rows, set an
 * expiry and release it.
 */
package kd.bos.entity.cache;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 页面数据模型的缓存：整个数据包（含分录行）的存取、过期及释放
 */
public interface IModelCache {

	DynamicObject getAll();

	void storeAll(DynamicObject dataEntity);

	void storeEntry(DynamicObjectCollection rows);

	boolean isExistDataEntity();

	void expireAfter(int timeout);

	void release();
}
