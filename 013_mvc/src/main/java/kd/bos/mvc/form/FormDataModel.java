package kd.bos.mvc.form;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.AbstractGrid.GridState;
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

	/** Whether the page's data is the one its grids keep their focus on: no longer once new data is made. */
	private boolean gridsFocusData = true;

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
	public Object createNewData(Object newObject, Supplier<OperationResult> initializer) {
		gridsFocusData = false;
		return super.createNewData(newObject, initializer);
	}

	/**
	 * An entry's current row, until one is set in the request, is the row that the entry's grid keeps focused in
	 * the page's control states, whether or not the grid is bound in this request (a dialog's close callback).
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected Map<String, Object> getEntryState(String entryKey) {
		Map<String, Object> state = super.getEntryState(entryKey);
		IClientViewProxy proxy = getService(IClientViewProxy.class);
		Object gridState = proxy == null || !gridsFocusData || state.containsKey("row") ? null : proxy.getViewState(entryKey);
		if (gridState instanceof Map) {
			int focusRow = new GridState(entryKey, (Map<String, Object>) gridState).getFocusRow();
			if (focusRow >= 0) {
				state.put("row", focusRow);
			}
		}
		return state;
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
