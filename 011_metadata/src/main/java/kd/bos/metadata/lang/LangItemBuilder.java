/*
 * Walks a data entity tree through the binder's entity types and collects each multi-language
 * property as a LocaleItem, or merges supplied translations back into those properties. Ids are
 * dot paths of property names rooted at the entity's class simple name, and entry rows are keyed
 * by their primary key, so the build and rebuild walks produce the same ids and a map keyed by
 * item id lines up with both. When a base entity of the same type is given, both walks descend it
 * in step and skip values whose source and destination locale texts agree with the base. The
 * collected list lives in a field that the public builderResouces resets on each call.
 */
package kd.bos.metadata.lang;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.SubSystemType;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.metadata.entity.businessfield.billstatusfield.StatusItem;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.DropdownItem;
import kd.bos.metadata.entity.operation.NetCtrlOperation;

/**
 * 单据中多语字段帮助类，工具类
 */
public class LangItemBuilder {
	/**
	 * Resolves each object's IDataEntityType and primary key; every walk depends on it being set.
	 */
	private DcBinder binder = null;
	/**
	 * Replaced by a new list on each public builderResouces call, so a list fetched earlier keeps
	 * the previous result.
	 */
	private List<LocaleItem> localeItems = new ArrayList<LocaleItem>();
	/**
	 * Locale codes used in the base comparisons; they stay null when the one-argument constructor
	 * is used.
	 */
	private String sourceLocaleId;
	private String destLocaleId;

	public LangItemBuilder(DcBinder binder) {
		this.binder = binder;
	}

	public LangItemBuilder(DcBinder binder,String sourceLocaleId,String destLocaleId) {
		this.binder = binder;
		this.sourceLocaleId = sourceLocaleId;
		this.destLocaleId = destLocaleId;
	}
	
	public List<LocaleItem> getLocaleItems() {
		return localeItems;
	}

	/**
	 * 获取多语包装类型的值集合，包含字段ID和多语包装类型(ILocaleValue)的值
	 */
	public List<Map<String, ILocaleValue<?>>> getLocaleItemValues(){
		// One map per collected item, in the order the walk found them; 10 is only an initial
		// capacity.
		List<Map<String, ILocaleValue<?>>> vals = new ArrayList<Map<String, ILocaleValue<?>>>(10);
		for (LocaleItem item : this.localeItems) {
			vals.add(item.getItemValue());
		}
		return vals;
	}

	/**
	 * A null entity leaves the list empty; otherwise ids start at the class simple name, e.g. a
	 * property name on an entity of class Foo gets the id Foo.name.
	 */
	public void builderResouces(Object currentEntity, Object baseEntity) {
		this.localeItems =new ArrayList<LocaleItem>();
		if (currentEntity != null) {
			this.builderResouces(currentEntity,
					currentEntity.getClass().getSimpleName(), baseEntity);
		}
	}

	private void builderResouces(Object currentEntity, String parentId,
			Object baseEntity) {
		if (currentEntity == null)
			return;
		IDataEntityType currentEntityType = binder
				.getDataEntityType(currentEntity);
		// The comparing walk is used only when the base has the very same entity type; otherwise
		// every locale property is collected or merged without comparison.
		if (shouldCompare(currentEntityType, baseEntity)) {
			this.buildRes(currentEntity, parentId, baseEntity,
					currentEntityType);
		} else {
			this.buildRes(currentEntity, parentId, currentEntityType);
		}

	}

	/**
	 * Unlike builderResouces this does not reset the collected list; the map argument holds, for
	 * each item id, a locale-to-text map that is merged into the matching property.
	 */
	public void rebuilderResouces(Object currentEntity, Object baseEntity,
			Map<String, Object> localeItems) {
		if (currentEntity != null) {
			this.rebuilderResouces(currentEntity, currentEntity
					.getClass().getSimpleName(), baseEntity, localeItems);
		}
	}

	protected void rebuilderResouces(Object currentEntity, String parentId,
			Object baseEntity, Map<String, Object> localeItems) {
		if (currentEntity == null)
			return;
		IDataEntityType currentEntityType = this.binder
				.getDataEntityType(currentEntity);
		if (shouldCompare(currentEntityType, baseEntity)) {
			this.rebuildRes(currentEntity, parentId, baseEntity,
					currentEntityType, localeItems);
		} else {
			this.rebuildRes(currentEntity, parentId, currentEntityType,
					localeItems);
		}

	}
	/**
	 * 合成语言资源
	 */
	public void rebuildRes(Object currentEntity, String parentId,
			IDataEntityType currentEntityType, Map<String, Object> localeItems) {
		if (currentEntityType == null)
			return;
		for (IDataEntityProperty p : currentEntityType.getProperties()) {
			String Id = parentId + "." + p.getName();
			Object val = p.getValue(currentEntity);
			if (p instanceof ISimpleProperty) {
				if (val instanceof ILocaleValue) {
					// Empty locale values are left untouched, so a supplied translation is never
					// merged into a property that has no text yet.
					if (((ILocaleValue<?>) val).size() > 0) {
						@SuppressWarnings("unchecked")
						Map<String, String> value = (Map<String, String>) localeItems.get(Id);
						@SuppressWarnings("unchecked")
						Map<String, String> oldLocale = (Map<String, String>) val;	
						
						//如果英文资源没有的话，用当前值补全英文资源
						if(oldLocale.get("en_US") == null){
							// A supplied map that also holds en_US overwrites this filled text in
							// the putAll below.
							oldLocale.put("en_US", oldLocale.toString());
							p.setValue(currentEntity,LocaleString.fromMap(oldLocale));
						}
						if (localeItems.get(Id) != null) {
							// putAll replaces texts per locale and keeps locales the map lacks,
							// e.g. {zh_CN:A, en_US:B} merged with {en_US:C} gives {zh_CN:A,
							// en_US:C}.
							oldLocale.putAll(value);
							p.setValue(currentEntity,LocaleString.fromMap(oldLocale));
						}
					}
				}
			} else if (p instanceof IComplexProperty) {
				this.rebuilderResouces(val, Id,null, localeItems);
			} else {
				// Any property that is neither simple nor complex is read as a list of entries;
				// their ids come from getEntryId using this entity's path, not the list property's
				// path.
				@SuppressWarnings("rawtypes")
				List listValue = (List) val;
				if (listValue == null)
					continue;
				for (Object objVal : listValue) {
					this.rebuilderResouces(objVal, getEntryId(objVal, parentId),null, localeItems);
				}
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void rebuildRes(Object currentEntity, String parentId,
			Object baseEntity, IDataEntityType currentEntityType, Map<String, Object> localeItems) {
		for (IDataEntityProperty p : currentEntityType.getProperties()) {
			String Id = parentId + "." + p.getName();
			Object val = p.getValue(currentEntity);
			if (p instanceof ISimpleProperty) {
				if (val instanceof ILocaleValue) {
					if(val != null){//有多语字段的，值才进去
						// The base value is read through the same property descriptor, which works
						// because shouldCompare required identical types.
						ILocaleValue<?> baseLValue = (ILocaleValue<?>) p.getValue(baseEntity);
						ILocaleValue<?> currentLValue = (ILocaleValue<?>) val;
						
						//如果英文资源没有的话，用基础值补全英文资源
						if(currentLValue.get("en_US") == null && baseLValue != null){
							((Map) currentLValue).put("en_US", baseLValue.toString());
							p.setValue(currentEntity,currentLValue);
						}
						
						// Skipped without merging when, for both the source and the destination
						// locale, either side lacks text or the texts are equal; e.g. source
						// zh_CN, destination en_US, base {zh_CN:A, en_US:B}: current {zh_CN:A,
						// en_US:B} is skipped, current {zh_CN:X, en_US:B} is merged. A null base
						// value is never skipped.
						if (baseLValue != null &&
								((baseLValue.get(sourceLocaleId) == null || currentLValue.get(sourceLocaleId) == null || baseLValue.get(sourceLocaleId).equals(currentLValue.get(sourceLocaleId)))
								&&
								(baseLValue.get(destLocaleId) == null || currentLValue.get(destLocaleId) == null || baseLValue.get(destLocaleId).equals(currentLValue.get(destLocaleId))))) {
							continue;
						}
						if(localeItems.get(Id) != null){
							Map<String, String> value = (Map<String, String>) localeItems.get(Id);
							Map<String, String> oldLocale = (Map<String, String>) currentLValue;	
							oldLocale.putAll(value);
							p.setValue(currentEntity,LocaleString.fromMap(oldLocale));
						}
					}
				}
			} else if (p instanceof IComplexProperty) {
				// The matching base child is passed on, so nested comparison continues only where
				// the child types match.
				Object baseVal = p.getValue(baseEntity);
				this.rebuilderResouces(val, Id, baseVal, localeItems);
			} else if (p instanceof ICollectionProperty) {
				rebuilderCollectionReources((ICollectionProperty) p,
						currentEntityType, currentEntity, baseEntity, Id, localeItems);
			}
		}
	}

	private void rebuilderCollectionReources(ICollectionProperty property,
			IDataEntityType currentEntityType, Object currentEntity,
			Object baseEntity, String parentId, Map<String, Object> localeItems) {
		// Entries are paired with base entries by primary key; only ComboItem ids carry the
		// collection's path prefix, other entries use the bare key.
		Object currentValue = property.getValue(currentEntity);
		Object baseValue = property.getValue(baseEntity);
		if (currentValue == null)
			return;
		if (baseValue == null) {
			@SuppressWarnings("rawtypes")
			List listValue = (List) currentValue;
			for (Object objVal : listValue) {
				// With no base list each entry goes through the public overload, which restarts
				// its id at the entry's class simple name.
				this.rebuilderResouces(objVal, parentId, localeItems);
			}
		} else {
			@SuppressWarnings("rawtypes")
			List currentList = (List) currentValue;
			@SuppressWarnings("rawtypes")
			List baseList = (List) baseValue;
			for (Object objVal : currentList) {
				// An entry missing from the base gets a null base and is rebuilt without
				// comparison.
				Object baseVal = getBaseObject(baseList, objVal);
				String entryId = String.valueOf(getPk(objVal));
				if (objVal instanceof ComboItem) {
					entryId = parentId + "." + entryId;
				} 
				this.rebuilderResouces(objVal, entryId, baseVal, localeItems);
			}
		}
	}

	public void buildRes(Object currentEntity, String parentId,
			IDataEntityType currentEntityType) {
		if (currentEntityType == null)
			return;
		for (IDataEntityProperty p : currentEntityType.getProperties()) {
			String Id = parentId + "." + p.getName();
			Object val = p.getValue(currentEntity);
			if (p instanceof ISimpleProperty) {
				// Collection is decided by the declared property type, so a locale property whose
				// current value is null is still collected.
				if (p.getPropertyType() != null
						&& ILocaleValue.class.isAssignableFrom(p
								.getPropertyType())) {
					LocaleItem item = new LocaleItem();
					item.setId(Id);
					item.setDataEntity(currentEntity);
					item.setProperty((ISimpleProperty) p);
					
					this.localeItems.add(item);
				}
			} else if (p instanceof IComplexProperty) {
				// Nested entities are walked without a base.
				this.builderResouces(val, Id,null);
			} else {
				@SuppressWarnings("rawtypes")
				List listValue = (List) val;
				if (listValue == null)
					continue;
				for (Object objVal : listValue) {
					// Entry ids follow getEntryId, so only the four listed entry types keep this
					// entity's path.
					this.builderResouces(objVal, getEntryId(objVal, parentId),null);
				}
			}
		}
	}

	public void buildRes(Object currentEntity, String parentId,
			Object baseEntity, IDataEntityType currentEntityType) {
		for (IDataEntityProperty p : currentEntityType.getProperties()) {
			String Id = parentId + "." + p.getName();
			Object val = p.getValue(currentEntity);
			if (p instanceof ISimpleProperty) {
				if (p.getPropertyType() != null
						&& ILocaleValue.class.isAssignableFrom(p
								.getPropertyType())) {
					ILocaleValue<?> baseLValue = (ILocaleValue<?>) p.getValue(baseEntity);
					ILocaleValue<?> currentLValue = (ILocaleValue<?>) val;
					// The skip check runs only when both values are non-null; a null current value
					// with a non-null base, or a null base, always yields an item. The skip rule
					// matches the comparing rebuildRes.
					if (baseLValue != null
							&& (currentLValue != null || baseLValue == null)) {
						if((baseLValue.get(sourceLocaleId) == null || currentLValue.get(sourceLocaleId) == null || baseLValue.get(sourceLocaleId).equals(currentLValue.get(sourceLocaleId)))
								&&
								(baseLValue.get(destLocaleId) == null || currentLValue.get(destLocaleId) == null || baseLValue.get(destLocaleId).equals(currentLValue.get(destLocaleId)))){
							continue;
						}
					}
					LocaleItem item = new LocaleItem();
					item.setId(Id);
					// Only items from the comparing walk are marked inherited; buildRes without a
					// base does not set this flag.
					item.setInherited(true);
					item.setDataEntity(currentEntity);
					item.setProperty((ISimpleProperty) p);
					this.localeItems.add(item);
				}
			} else if (p instanceof IComplexProperty) {
				Object baseVal = p.getValue(baseEntity);
				this.builderResouces(val, Id, baseVal);
			} else if (p instanceof ICollectionProperty) {
				// The collection property's own path is passed here, unlike the non-comparing
				// walk, which uses this entity's path.
				builderCollectionReources((ICollectionProperty) p,
						currentEntityType, currentEntity, baseEntity, Id);
			}
		}
	}

	private void builderCollectionReources(ICollectionProperty property,
			IDataEntityType currentEntityType, Object currentEntity,
			Object baseEntity, String parentId) {
		Object currentValue = property.getValue(currentEntity);
		Object baseValue = property.getValue(baseEntity);
		if (currentValue == null)
			return;
		// Without a base list, null entries are skipped and each entry's ids restart at its class
		// simple name, as in the rebuild walk.
		if (baseValue == null) {
			@SuppressWarnings("rawtypes")
			List listValue = (List) currentValue;
			for (Object objVal : listValue) {
				if (objVal != null) {
					this.builderResouces(objVal,
							objVal.getClass().getSimpleName(), null);
				}
			}
		} else {
			@SuppressWarnings("rawtypes")
			List currentList = (List) currentValue;
			@SuppressWarnings("rawtypes")
			List baseList = (List) baseValue;
			for (Object objVal : currentList) {
				Object baseVal = getBaseObject(baseList, objVal);
				String entryId = String.valueOf(getPk(objVal));
				if (objVal instanceof ComboItem) {
					entryId = parentId + "." + entryId;
				}
				// Entries with no key match in the base list get a null base and are collected
				// without comparison.
				this.builderResouces(objVal, entryId, baseVal);
			}
		}
	}

	/**
	 * 获取基础列表中与当前对象主键相同的对象
	 */
	public Object getBaseObject(List<?> baseList, Object curentObject) {
		// Linear search where the first key match wins; null is returned when none matches. Keys
		// come from getPk, so a base entry without a key throws instead of being passed over.
		Object sPk = getPk(curentObject);
		for (Object baseObject : baseList) {
			Object tPk = getPk(baseObject);
			if (tPk.equals(sPk)) {
				return baseObject;
			}
		}
		return null;
	}

	/**
	 * The id of an entry row: four entry types keep the parent path, all other entries use their
	 * key as the whole id.
	 */
	private String getEntryId(Object objVal, String parentId) {
		String entryId = String.valueOf(getPk(objVal));
		if (objVal instanceof ComboItem || objVal instanceof StatusItem || objVal instanceof NetCtrlOperation
				|| objVal instanceof DropdownItem) {
			return parentId + "." + entryId;
		}
		return entryId;
	}

	/**
	 * A missing primary key property or a null key value throws a RuntimeException with a
	 * localized message, which aborts the whole walk.
	 */
	private Object getPk(Object obj) {
		ISimpleProperty pkProp = this.binder.getDataEntityType(obj)
				.getPrimaryKey();
		if (pkProp == null) {
			throw new RuntimeException(String.format(ResManager.loadKDString("发现其明细类型%s没有定义主键。","LangItemBuilder_0", SubSystemType.BOS),
					this.binder.getDataEntityType(obj).getName()));
		}
		Object pk = pkProp.getValue(obj);
		if (pk == null) {
			throw new RuntimeException(ResManager.loadKDString("发现其明细类型主键为空。","LangItemBuilder_1", SubSystemType.BOS));
		}
		return pk;
	}

	private boolean shouldCompare(IDataEntityType currentEntityType,
			Object baseEntity) {
		if (baseEntity == null) {
			return false;
		}
		IDataEntityType baseEntityType = this.binder
				.getDataEntityType(baseEntity);
		/**
		 * 只有两个dataEntityType相同时才进行对比
		 */
		if (currentEntityType == baseEntityType) {
			return true;
		}
		return false;
	}

}
