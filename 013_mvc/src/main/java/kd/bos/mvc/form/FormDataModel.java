package kd.bos.mvc.form;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 动态表单的数据模型：数据保存在页面缓存中，引用的基础资料从缓存或数据库读取
 */
public class FormDataModel extends AbstractFormDataModel {

	/** Rows an entry grid shows on one page. */
	private static final int ENTRY_PAGE_SIZE = 100;

	/** Set when the page cache should get a new timeout on the next cache update. */
	private boolean cacheExpireAfter;

	public FormDataModel(String entityName, String pageId, Map<Class<?>, Object> services) {
		super(entityName, pageId, services);
	}

	public FormDataModel(String entityName, String pageId, Map<Class<?>, Object> services, String appId,
			String permissionItem) {
		super(entityName, pageId, services, appId, permissionItem);
	}

	public void setCacheExpireAfter(boolean cacheExpireAfter) {
		this.cacheExpireAfter = cacheExpireAfter;
	}

	/** Writes the data to the page cache; after setCacheExpireAfter(true) also renews its timeout. */
	@Override
	public void updateCache() {
		super.updateCache();
		if (cacheExpireAfter) {
			cacheExpireAfter(CacheKeyUtil.getPageCacheKeyTimeout());
			cacheExpireAfter = false;
		}
	}

	@Override
	public int getEntryPageSize() {
		return ENTRY_PAGE_SIZE;
	}

	@Override
	public void fillReferenceData(Object[] dataEntities, IDataEntityType dt) {
		BusinessDataServiceHelper.loadRefence(dataEntities, dt);
	}

	@Override
	public DynamicObject loadReferenceData(DynamicObjectType dt, Object pkValue) {
		return BusinessDataServiceHelper.loadSingleFromCache(pkValue, dt);
	}

	@Override
	public Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType dt, Object[] pkValues) {
		return BusinessDataServiceHelper.loadFromCache(pkValues, dt);
	}

	@Override
	public Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType dt, List<QFilter> qFilters) {
		Map<Object, DynamicObject> found = BusinessDataServiceHelper.loadFromCache(dt.getName(), "id",
				qFilters.toArray(new QFilter[0]));
		return loadReferenceDataBatch(dt, found.keySet().toArray());
	}
}
