/*
 * Works out how one layout scheme record changes a bill's fields, as DifferentialControlInfo
 * objects. It covers must-input, visibility and lock per form status, and default value. The
 * public entry loadDifferentialControlInfosFromCache first checks LayoutSchemeLocalCache. A cached
 * entry counts only when the entity version and the scheme's modify time still match. On a miss it
 * loads the scheme and builds a baseline map of LayoutControlInfo from form and entity runtime
 * metadata. It then compares each stored entry row against that baseline. The two static status
 * maps drive both the columns selected and the per-status comparisons.
 */
package kd.bos.metadata.billlayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.DifferentialControlInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.LayoutControlInfo;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.FieldAp;

public class BillLayoutReader {
	public static final String FORMID_BOS_LAYOUTSCHEME = "bos_newpageconfig";
	public static final String FORMID_BOS_FORMMETA = "bos_formmeta";

	/**
	 * Key of the scheme's entry collection; each row holds one field's stored settings.
	 */
	public static final String KEY_FIELD_CONTROL_ENTRY = "fieldcontrolentry";

	public static final String KEY_BILL_FORMID = "billformid";
	public static final String KEY_FIELDKEY = "fieldkey";
	public static final String KEY_MUST_INPUT = "mustinput";
	public static final String KEY_DEFAULT_VALUE = "defaultvalue";

	public static final String KEY_LAYOUT = "layoutnumber";
	public static final String KEY_MODIFYTIME = "modifytime";

	/**
	 * status-visible
	 */
	public static Map<String, String> VISIBLE2STATUS = new HashMap<>();
	/**
	 * status-lock
	 */
	public static Map<String, String> LOCK2STATUS = new HashMap<>();

	/**
	 * Filled in the static block with the id, form id, layout number, field key, must-input,
	 * default value, modify time and every key of both status maps.
	 */
	public static Set<String> selectedFields = new HashSet<>();
	/**
	 * Holds just id and modifytime, so the cache check reads a slim subtype instead of the whole
	 * scheme.
	 */
	public static Set<String> modifyTimeFields = new HashSet<>();

	static {
		// Keys are the column names of a scheme entry row, and values are the form status names
		// passed to isVisible and addVisible.
		VISIBLE2STATUS.put("vinit", "init");
		VISIBLE2STATUS.put("vnew", "new");
		VISIBLE2STATUS.put("vedit", "edit");
		VISIBLE2STATUS.put("vview", "view");
		VISIBLE2STATUS.put("vsubmit", "submit");
		VISIBLE2STATUS.put("vaudit", "audit");

		// Lock columns cover new, edit, submit and audit only; there is no init column for
		// locking.
		LOCK2STATUS.put("enabled", "new");
		LOCK2STATUS.put("editenabled", "edit");
		LOCK2STATUS.put("submitenabled", "submit");
		LOCK2STATUS.put("auditenabled", "audit");

		selectedFields.add("id");
		selectedFields.add(KEY_BILL_FORMID);
		selectedFields.add(KEY_LAYOUT);
		selectedFields.add(KEY_FIELDKEY);
		selectedFields.add(KEY_MUST_INPUT);
		selectedFields.add(KEY_DEFAULT_VALUE);
		selectedFields.add(KEY_MODIFYTIME);
		// These keySet copies must run after the puts above, or the status columns would be
		// missing from the selection.
		selectedFields.addAll(VISIBLE2STATUS.keySet());
		selectedFields.addAll(LOCK2STATUS.keySet());

		modifyTimeFields.add("id");
		modifyTimeFields.add("modifytime");
	}

	/**
	 * Returns the first cached record holding id and modifytime, or null when the cache yields
	 * nothing.
	 */
	private static DynamicObject loadModifyTimeFromCache(String entityNumber, long layoutSchemeId) {
		DynamicObjectType dType = EntityMetadataCache.getSubDataEntityType(FORMID_BOS_LAYOUTSCHEME,
				modifyTimeFields);
		Map<Object, DynamicObject> layoutSchemeObjs = BusinessDataReader.loadFromCache(new Long[] { layoutSchemeId },
				dType);
		if (layoutSchemeObjs == null || layoutSchemeObjs.isEmpty()) {
			return null;
		}
		return layoutSchemeObjs.entrySet().iterator().next().getValue();
	}

	/**
	 * A cached result is returned only if it has not timed out and its stored modify time equals
	 * the scheme's current one; a missing modify time counts as 0. For example, cached 1000 and
	 * current 1000 returns the cache, but after the scheme is saved again at 2000 the list is
	 * rebuilt and re-cached.
	 */
	public static List<DifferentialControlInfo> loadDifferentialControlInfosFromCache(String entityNumber,
			long layoutSchemeId) {
		EntityLayoutSchemeCacheInfos entityControlCacheInfos = LayoutSchemeLocalCache
				.getEntityControlCacheInfos(entityNumber);
		MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
		// A version change drops the whole entity's cache, so every scheme of that entity is
		// rebuilt on its next read.
		if (entityControlCacheInfos != null && !StringUtils.equals(mainType.getVersion(), entityControlCacheInfos.getEntityVersion())) {
			LayoutSchemeLocalCache.removeEntityControlCacheInfos(entityNumber);
			entityControlCacheInfos = null;
		}
		LayoutSchemeFieldPermCacheInfo layoutSchemeFieldPermCacheInfo = null;
		DynamicObject modityTimeObj = loadModifyTimeFromCache(entityNumber, layoutSchemeId);
		Date modifyTime = (modityTimeObj == null ? null : modityTimeObj.getDate(KEY_MODIFYTIME));
		if (entityControlCacheInfos != null) {
			layoutSchemeFieldPermCacheInfo = entityControlCacheInfos.getSchemeCacheInfos().get(layoutSchemeId);
			if (layoutSchemeFieldPermCacheInfo != null) {
				if (layoutSchemeFieldPermCacheInfo.isTimeOut() || Long.compare(
						layoutSchemeFieldPermCacheInfo.getModifyTime(), modifyTime == null ? 0 : modifyTime.getTime()) != 0) {
					layoutSchemeFieldPermCacheInfo = null;
				} else {
					return layoutSchemeFieldPermCacheInfo.getDeffControlInfos();
				}
			}
		} 

		List<DifferentialControlInfo> differentialControlInfos = null;
		differentialControlInfos = loadDifferentialControlInfos(entityNumber, layoutSchemeId);
		// The existing container is reused so that cached entries for the entity's other schemes
		// stay in place.
		if (entityControlCacheInfos == null) {
			entityControlCacheInfos = new EntityLayoutSchemeCacheInfos(entityNumber,
					mainType.getVersion());
		} 
		// Stores the same millisecond value used in the comparison above, 0 when there is no
		// modify time, so the next call can match it.
		layoutSchemeFieldPermCacheInfo = new LayoutSchemeFieldPermCacheInfo(layoutSchemeId, modifyTime == null ? 0 : modifyTime.getTime());
		layoutSchemeFieldPermCacheInfo.setDeffControlInfos(differentialControlInfos);
		entityControlCacheInfos.getSchemeCacheInfos().put(layoutSchemeId, layoutSchemeFieldPermCacheInfo);
		LayoutSchemeLocalCache.putEntityControlCacheInfos(entityNumber, entityControlCacheInfos);
		return differentialControlInfos;
	}

	/**
	 * A missing scheme gives null rows and so an empty list. A blank layout number makes the
	 * baseline come from the entity's own form.
	 */
	private static List<DifferentialControlInfo> loadDifferentialControlInfos(String entityNumber, long schemeId) {
		DynamicObject schemeObj = loadSchemeObject(entityNumber, schemeId);
		DynamicObjectCollection storeInfos = schemeObj == null ? null
				: schemeObj.getDynamicObjectCollection(KEY_FIELD_CONTROL_ENTRY);

		String layoutNumber = "";
		if (schemeObj != null) {
			layoutNumber = schemeObj.getString(KEY_LAYOUT);
		}
		Map<String, LayoutControlInfo> fullInfo = getControlInfos(layoutNumber, entityNumber);

		return resolveDifferentialControlInfos(fullInfo, storeInfos);
	}

	private static DynamicObject loadSchemeObject(String entityNumber, long schemeId) {
		MainEntityType dType = EntityMetadataCache.getDataEntityType(FORMID_BOS_LAYOUTSCHEME);

		// Loads the full scheme type, entry rows included, because the comparison needs every
		// status column.
		DynamicObject[] schemeObjs = BusinessDataReader.load(new Long[] { schemeId }, dType, true);
		if (schemeObjs == null || schemeObjs.length == 0) {
			return null;
		}
		return schemeObjs[0];
	}

	/**
	 * A non-blank layout number names a separate form whose appearance is paired with this
	 * entity's fields.
	 */
	private static Map<String, LayoutControlInfo> getControlInfos(String layoutNumber, String entityNumber) {
		return StringUtils.isBlank(layoutNumber) ? getFullControlInfos(entityNumber)
				: getFullControlInfos(layoutNumber, entityNumber);
	}

	/**
	 * Rows whose field key is absent from the baseline are skipped. Rows sharing a key update one
	 * object, which keeps the list position of the first such row.
	 */
	private static List<DifferentialControlInfo> resolveDifferentialControlInfos(
			Map<String, LayoutControlInfo> fullInfo, DynamicObjectCollection storeInfos) {
		List<DifferentialControlInfo> difInfos = new ArrayList<>();
		Map<String, DifferentialControlInfo> finishedFields = new HashMap<>();
		if (storeInfos == null) {
			return difInfos;
		}
		DifferentialControlInfo differentialControlInfo;
		for (DynamicObject storeInfo : storeInfos) {
			String fieldKey = storeInfo.getString(KEY_FIELDKEY);
			LayoutControlInfo fieldInfo = fullInfo.get(fieldKey);
			if (fieldInfo == null) {
				continue;
			}
			differentialControlInfo = finishedFields.get(fieldKey);
			if (differentialControlInfo == null) {
				differentialControlInfo = new DifferentialControlInfo();
				difInfos.add(differentialControlInfo);
				finishedFields.put(fieldKey, differentialControlInfo);
			}
			differentialControlInfo.setFieldKey(fieldKey);
			// A scheme can only make a field required, never optional. With a baseline of false
			// and a stored true, must-input is set; with a baseline of true and a stored false,
			// nothing changes.
			if (!Objects.equals(storeInfo.getBoolean(KEY_MUST_INPUT), fieldInfo.isMustInput())
					&& !fieldInfo.isMustInput()) {
				differentialControlInfo.setMustInput(true);
			}
			for (Map.Entry<String, String> entry : VISIBLE2STATUS.entrySet()) {
				// Any mismatch hides the field for that status, so a scheme can only hide. A
				// stored false against a visible baseline gives false, and a stored true against a
				// hidden baseline also gives false.
				if (!Objects.equals(storeInfo.get(entry.getKey()), fieldInfo.isVisible(entry.getValue()))) {
					differentialControlInfo.addVisible(entry.getValue(), false);
				} else {
					differentialControlInfo.addVisible(entry.getValue(), fieldInfo.isVisible(entry.getValue()));
				}
			}
			for (Map.Entry<String, String> entry : LOCK2STATUS.entrySet()) {
				// Any mismatch locks the field, so a scheme can only lock. A stored true in
				// "enabled" against an unlocked baseline locks it in the new status, while a
				// stored false against a locked baseline stays locked.
				if (!Objects.equals(storeInfo.get(entry.getKey()), fieldInfo.isLock(entry.getValue()))) {
					differentialControlInfo.addLock(entry.getValue(), true);
				} else {
					differentialControlInfo.addLock(entry.getValue(), fieldInfo.isLock(entry.getValue()));
				}
			}
			// A blank stored default leaves the default value unset rather than clearing it.
			if (StringUtils.isNotBlank(storeInfo.getString(KEY_DEFAULT_VALUE))) {
				differentialControlInfo.setDefaultValue(storeInfo.getString(KEY_DEFAULT_VALUE));
			}
		} 

		return difInfos;
	}

	/**
	 * Form and entity metadata are read by the same number. The form pass must come first, because
	 * the entity pass only fills must-input and field type on keys the form pass created.
	 */
	public static Map<String, LayoutControlInfo> getFullControlInfos(String formId) {
		Map<String, LayoutControlInfo> infos = new LinkedHashMap<>(50);

		String id = MetadataDao.getIdByNumber(formId, MetaCategory.Entity);
		EntityMetadata entityMeta = (EntityMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Entity);
		id = MetadataDao.getIdByNumber(formId, MetaCategory.Form);
		FormMetadata formMeta = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
		toLayoutCtlInfo(infos, formMeta);
		toLayoutCtlInfo(infos, entityMeta);
		return sort(infos, entityMeta);
	}

	/**
	 * Reorders entries to follow field order across the entity's entities; keys found in no entity
	 * are dropped. If no key matches at all, the original map comes back unchanged.
	 */
	private static Map<String, LayoutControlInfo> sort(Map<String, LayoutControlInfo> infos,
			EntityMetadata entityMeta) {
		Map<String, LayoutControlInfo> ret = new LinkedHashMap<>();
		List<Entity<?, ?>> items = entityMeta.getEntitys();
		for (Entity<?, ?> entity : items) {
			for (EntityItem<?> item : entity.getItems()) {
				if (infos.containsKey(item.getKey())) {
					ret.put(item.getKey(), infos.get(item.getKey()));
				}
			}
		}
		if (!ret.isEmpty()) {
			infos = ret;
		}
		return infos;
	}

	/**
	 * Takes the layout from one form but the fields from the entity numbered originalFormId, so a
	 * layout form's controls get the source entity's must-input and field types.
	 */
	public static Map<String, LayoutControlInfo> getFullControlInfos(String formId, String originalFormId) {
		Map<String, LayoutControlInfo> infos = new LinkedHashMap<>(50);
		String id = MetadataDao.getIdByNumber(formId, MetaCategory.Form);
		FormMetadata formMeta = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
		toLayoutCtlInfo(infos, formMeta);
		id = MetadataDao.getIdByNumber(originalFormId, MetaCategory.Entity);
		EntityMetadata entityMeta = (EntityMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Entity);
		toLayoutCtlInfo(infos, entityMeta);
		return sort(infos, entityMeta);
	}

	/**
	 * Maps the field key to the raw visible string for each field the traversal accepts; a
	 * repeated key keeps its first position but takes the last value.
	 */
	public static Map<String, String> getFieldVisibleInfo(FormMetadata formmeta) {
		Map<String, String> visMap = new LinkedHashMap<>();
		Consumer<FieldAp> consumer = fieldAp -> {
			@SuppressWarnings("unused")
			String s = visMap.put(fieldAp.getKey(), fieldAp.getVisible());
		};
		travelFieldApInfo(formmeta, consumer);
		return visMap;
	}

	/**
	 * The filter tests the visible string, not the lock, so a field with a lock but a blank
	 * visible setting is left out.
	 */
	public static Map<String, String> getFieldLockInfo(FormMetadata formmeta) {
		Map<String, String> lockMap = new LinkedHashMap<>();
		Consumer<FieldAp> consumer = fieldAp -> {
			@SuppressWarnings("unused")
			String s = lockMap.put(fieldAp.getKey(), fieldAp.getLock());
		};
		travelFieldApInfo(formmeta, consumer);
		return lockMap;
	}

	/**
	 * Maps each field key to its localized name across the root entity and every nested entry
	 * entity.
	 */
	public static Map<String, String> getFieldName(EntityMetadata entityMeta) {
		Map<String, String> nameMap = new LinkedHashMap<>();
		Consumer<Field<?>> consumer = field -> {
			@SuppressWarnings("unused")
			String s = nameMap.put(field.getKey(), field.getName().getLocaleValue());
		};
		travelFieldEntityInfo(entityMeta, consumer);
		return nameMap;
	}

	/**
	 * Repeats until a pass adds no new entity. Each pass adds the EntryEntity items of every
	 * entity collected so far, so entries nested at any depth are reached before fields are
	 * visited in collection order.
	 */
	public static void travelFieldEntityInfo(EntityMetadata entityMeta, Consumer<Field<?>> consumer) {
		Set<Entity<?, ?>> entityContainer = new LinkedHashSet<>();
		entityContainer.add(entityMeta.getRootEntity());
		Predicate<EntityItem<?>> predicate = item1 -> item1 instanceof EntryEntity;
		boolean isChanged = false;
		do {
			isChanged = false;
			Set<Entity<?, ?>> tmpContainer = new LinkedHashSet<>();
			tmpContainer.addAll(entityContainer);
			int curSize = entityContainer.size();
			entityContainer.forEach(entity1 -> entity1.getItems().stream().filter(predicate).forEach(
					item1 -> tmpContainer.add((EntryEntity) item1)));
			// tmpContainer starts as a copy of the current set, so a larger size means at least
			// one new entry entity was found.
			if (curSize != tmpContainer.size()) {
				isChanged = true;
				entityContainer.addAll(tmpContainer);
			}
		} while (isChanged);

		for (Entity<?, ?> entity : entityContainer) {
			for (EntityItem<?> item : entity.getItems()) {
				if (item instanceof Field) {
					Field<?> field = (Field<?>) item;
					consumer.accept(field);
				}
			}
		}
	}

	public static void travelFieldApInfo(FormMetadata formmeta, Consumer<FieldAp> consumer) {

		// Only top-level items of the form are scanned, and hidden appearances and those with a
		// blank visible setting are skipped.
		for (ControlAp<?> ctlAp : formmeta.getItems()) {
			if (ctlAp instanceof FieldAp) {
				if (!ctlAp.isHidden() && !StringUtils.isBlank(((FieldAp) ctlAp).getVisible())) {
					consumer.accept((FieldAp) ctlAp);
				}
			}
		}
	}

	/**
	 * Creates or updates an entry per field appearance with its visible value, lock string and
	 * display name. A field whose parent is an entry control gets that control's name as a prefix,
	 * so a field "Qty" inside entry "Details" becomes "Details.Qty".
	 */
	private static void toLayoutCtlInfo(Map<String, LayoutControlInfo> infos, FormMetadata formmeta) {
		Consumer<FieldAp> consumer = fieldAp -> {
			LayoutControlInfo ctlInfo = infos.get(fieldAp.getKey());
			if (ctlInfo == null) {
				ctlInfo = new LayoutControlInfo();
				ctlInfo.setFieldKey(fieldAp.getKey());
			}
			ctlInfo.setVisible(fieldAp.getVisibleValue());
			ctlInfo.setLockInStr(fieldAp.getLock());
			String fieldPrefix = "";
			ControlAp<?> pControl = formmeta.getItem(fieldAp.getParentId());
			if (pControl instanceof EntryAp) {
				fieldPrefix = pControl.getName().getLocaleValue() + ".";
			}
			String name = fieldPrefix + fieldAp.getName().getLocaleValue();
			ctlInfo.setFieldName(name);
			infos.put(fieldAp.getKey(), ctlInfo);
		};
		travelFieldApInfo(formmeta, consumer);
	}

	/**
	 * Uses the same fixed-point walk over nested entry entities. Fields with no entry from the
	 * form pass are skipped, so this pass never adds keys.
	 */
	private static void toLayoutCtlInfo(Map<String, LayoutControlInfo> infos, EntityMetadata entityMeta) {
		Set<Entity<?, ?>> entityContainer = new LinkedHashSet<>();
		entityContainer.add(entityMeta.getRootEntity());
		Predicate<EntityItem<?>> predicate = item1 -> item1 instanceof EntryEntity;
		boolean isChanged = false;
		do {
			isChanged = false;
			Set<Entity<?, ?>> tmpContainer = new LinkedHashSet<>();
			tmpContainer.addAll(entityContainer);
			int curSize = entityContainer.size();
			entityContainer.forEach(entity1 -> entity1.getItems().stream().filter(predicate).forEach(
					item1 -> tmpContainer.add((EntryEntity) item1)));
			if (curSize != tmpContainer.size()) {
				isChanged = true;
				entityContainer.addAll(tmpContainer);
			}
		} while (isChanged);
		LayoutControlInfo ctlInfo;
		for (Entity<?, ?> entity : entityContainer) {
			for (EntityItem<?> item : entity.getItems()) {
				if (item instanceof Field) {
					Field<?> field = (Field<?>) item;
					ctlInfo = infos.get(field.getKey());
					if (ctlInfo == null) {
						continue;
					}
					ctlInfo.setMustInput(field.isMustInput());
					// Records the simple class name of the field type, not a fully qualified name.
					ctlInfo.setFieldType(field.getClass().getSimpleName());
					infos.put(field.getKey(), ctlInfo);
				}
			}
		}
	}

}
