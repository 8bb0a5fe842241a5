/*
 * Keeps one entity's designer state as JSON in the page cache so entity designer tab plugins can
 * edit its items across requests. When new data is created, the entity metadata is read and, once
 * per page, serialized under "oldmetadata", with each item stored in "ItemDatas" keyed by item id.
 * Subclasses read, replace and remove items through the cache helpers. getEntityMetaJson rebuilds
 * the metadata map from the original map plus the cached items, and getEntityMetadata converts
 * that map into an EntityMetadata. The child tab page id and the model type are also cached.
 */
package kd.bos.newdevportal.entity.designer;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.dao.converter.MetadataConverter;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;

/**
 * 实体设计页签基类
 */
class AbstractEntityDesignTabPlugin extends AbstractFormPlugin implements IEntityDesignTabPlugin {
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		String id = getEntityMetaId();
		EntityMetadata entity = (EntityMetadata) MetadataDao.readMeta(id, MetaCategory.Entity);
		init(entity);
	}

	/**
	 * 获取实体的metaid
	 */
	protected String getEntityMetaId() {

		Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
		// A missing or blank entityId custom parameter falls back to the id of the form numbered
		// "testpropedit".
		return StringUtils.isBlank(params.get("entityId"))
				? MetadataDao.getIdByNumber("testpropedit", MetaCategory.Form)
				: params.get("entityId").toString();
	}

	/**
	 * 实体元数据初始化
	 */
	private void init(EntityMetadata meta) {
		// A missing flag gives String.valueOf(null) = "null", which Boolean.valueOf reads as
		// false, so a fresh page initializes.
		Boolean inited = Boolean.valueOf(String.valueOf(getPageCache().get("Initialized")));
		if (inited.booleanValue()) {
			return;
		}
		// The whole entity and each item are serialized with this one serializer, using the binder
		// settings applied below.
		MetadataSerializer ser = new MetadataSerializer(meta.getModelType());
		// TODO: 国际化
		DomainModelBinder binder = (DomainModelBinder) (Object) ser.getBinder();
		binder.setLCId("zh_CN");
		binder.setWriteInheritFlag(true);
		// 备份更改前的元数据
		Map<String, Object> data = ser.serializeToMap(meta);
		putOldMeta(data);

		// LinkedHashMap keeps the items in the order of meta.getItems(); a repeated item id keeps
		// its first position but holds the later item's map.
		Map<String, Object> itemMap = new LinkedHashMap<>(meta.getItems().size());
		for (EntityItem<?> item : meta.getItems()) {
			itemMap.put(item.getId(), ser.serializeToMap(item));
		}
		// 字段列表初始化
		cacheAllItemData(itemMap);

		// The flag is set last, so an exception earlier leaves it unset and the next call
		// initializes again.
		getPageCache().put("Initialized", "true");
	}

	/**
	 * 更新缓存中的元数据项数据
	 */
	protected void cacheAllItemData(Map<String, Object> data) {
		getPageCache().put("ItemDatas", SerializationUtils.toJsonString(data));
	}

	/**
	 * 获取当前缓存里的元数据项数据
	 */
	protected Map<String, Map<String, Object>> getAllCachedItemData() {
		String str = getPageCache().get("ItemDatas");
		// This relies on init having filled "ItemDatas", and it keeps insertion order.
		return (Map) SerializationUtils.fromJsonString(str, LinkedHashMap.class);
	}

	/**
	 * 从缓存中查找id对应的元数据项数据
	 */
	protected Map<String, Object> getCachedItemData(String id) {
		// Returns null for an id that is not cached.
		return (Map) getAllCachedItemData().get(id);
	}

	/**
	 * 缓存元数据项数据
	 */
	protected void cacheItemData(String id, Map<String, Object> data) {
		String str = getPageCache().get("ItemDatas");
		Map<String, Object> allData = (Map) SerializationUtils.fromJsonString(str, LinkedHashMap.class);
		// An existing id is replaced in place, keeping its order; a new id is appended at the end.
		allData.put(id, data);
		getPageCache().put("ItemDatas", SerializationUtils.toJsonString(allData));
	}

	/**
	 * 获取初始读取的实体元数据(序列化格式)
	 */
	private Map<String, Object> getOldMeta() {
		String obj = getPageCache().get("oldmetadata");
		if (obj == null) {
			// The original metadata was never cached, so an empty map is returned.
			return new HashMap<>();
		}
		return SerializationUtils.fromJsonString(obj, Map.class);
	}

	/**
	 * 关闭页签子页面
	 */
	protected void closeTabChildView() {
		if (StringUtils.isNotBlank(getTabChildPageId())) {
			getView().getView(getTabChildPageId()).invokeOperation("close");
		}
	}

	/**
	 * 设置页签子页面关联的视图pageId
	 */
	protected void setTabChildPageId(String pageId) {
		getPageCache().put("EntityTabSubPageId", pageId);
	}

	/**
	 * 获取页签子页面关联的视图pageId
	 */
	protected String getTabChildPageId() {
		return getPageCache().get("EntityTabSubPageId");
	}

	// 序列化后的实体元数据转为json格式入缓存
	protected void putOldMeta(Map<String, Object> data) {
		getPageCache().put("oldmetadata", SerializationUtils.toJsonString(data));
	}

	/**
	 * Memo of the converted original metadata for this plugin instance only; it is not written to
	 * the page cache.
	 */
	private EntityMetadata oldEntityMeta = null;

	// 获取初始读取的实体元数据
	protected EntityMetadata getOldMetaData() {
		if (this.oldEntityMeta != null) {
			return this.oldEntityMeta;
		}
		Map<String, Object> data = getOldMeta();
		if (data != null) {
			MetadataConverter converter = new EntityMetaConverter();
			// Converted once; later calls return the stored object.
			this.oldEntityMeta = (EntityMetadata) converter.convertTo(data);
		}
		return this.oldEntityMeta;
	}

	/**
	 * 移除缓存里的实体元数据项数据
	 */
	protected void removeCacheItemData(List<String> ids) {
		String str = getPageCache().get("ItemDatas");
		Map<String, Object> allData = (Map) SerializationUtils.fromJsonString(str, LinkedHashMap.class);
		for (String id : ids) {
			// Ids that are not present are simply ignored.
			allData.remove(id);
		}
		getPageCache().put("ItemDatas", SerializationUtils.toJsonString(allData));
	}

	/**
	 * 获取最新的缓存里的实体元数据(序列化格式), 包含字段列表
	 */
	@SuppressWarnings("unchecked")
	protected Map<String, Object> getEntityMetaJson() {
		Map<String, Object> data = getOldMeta();
		// 当前页面所更改的值
		Map<String, Map<String, Object>> currentData = getAllCachedItemData();
		// With no cached items, the original "Items" are returned unchanged; otherwise they are
		// replaced by the cached item maps in insertion order.
		if (currentData.isEmpty() || currentData.size() == 0) {
			return data;
		} else {
			data.put("Items", new ArrayList<>(currentData.values()));
			return data;
		}
	}

	/**
	 * 获取最新的实体元数据, 包含字段列表
	 */
	protected EntityMetadata getEntityMetadata() {
		MetadataConverter converter = new EntityMetaConverter();
		return (EntityMetadata) converter.convertTo(getEntityMetaJson());
	}

	/**
	 * 获取模型类型
	 */
	protected String getModelType() {
		String type = getPageCache().get("CurrentModelType");
		if (StringUtils.isBlank(type)) {
			type = getEntityMetadata().getModelType();
			// The first call converts the full metadata; later calls read the cached type.
			getPageCache().put("CurrentModelType", type);
		}
		return type;
	}
}
