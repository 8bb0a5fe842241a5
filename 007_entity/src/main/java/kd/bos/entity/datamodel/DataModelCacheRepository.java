/*
 * Reads the page cache lazily: the first getData fetches the whole package, and later reads and
 * row edits work on that in-memory copy. updateCache writes the copy back through the single cache
 * created for the model's page id, and release clears both the cache and the copy.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.IModelCache;

/**
 * 页面缓存中的数据仓库：首次用到时从页面缓存读出整个数据包，之后同内存中的数据仓库，存回时整包写回缓存
 */
public class DataModelCacheRepository extends DataModelLocalRepository {

	private final IModelCache cache;
	private DynamicObject loaded;

	public DataModelCacheRepository(AbstractFormDataModel model) {
		// Null data is passed because getData is overridden to read from the cache instead.
		super(model, null);
		this.cache = newCache(model.getPageId());
	}

	@Override
	protected DynamicObject getData() {
		// Loaded once; later calls reuse the copy even if the page cache changes meanwhile.
		if (loaded == null) {
			loaded = cache.getAll();
		}
		return loaded;
	}

	@Override
	public boolean isExistDataEntity() {
		// Checks the in-memory copy first so that an already loaded package needs no cache round
		// trip.
		return loaded != null || cache.isExistDataEntity();
	}

	@Override
	public void updateCache(String pageId) {
		// The pageId argument is ignored, and nothing is written if the package was never loaded.
		if (loaded != null) {
			cache.storeAll(loaded);
		}
	}

	@Override
	public void cacheExpireAfter(int timeout) {
		cache.expireAfter(timeout);
	}

	@Override
	public void release() {
		cache.release();
		// Clearing the copy makes the next getData load from the cache again.
		loaded = null;
	}
}
