/*
 * Runtime metadata of a form's root entity. Besides its stored attributes, it lazily builds two
 * cached indexes under double-checked locking. getAllEntities walks collection properties
 * depth-first to gather the root, entries and sub-entries, and getAllFields merges each entity's
 * fields in that order. The indexes, the check timestamp and the permission settings are
 * transient, so they are rebuilt after deserialization, and afterClone clears the indexes so a
 * clone rebuilds its own. checkRefEntityVer compares locally cached referenced base data versions
 * with runtime versions.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 主实体（表单的根实体）运行时元数据：所属应用、版本、主业务组织、引用的基础资料，
 * 以及包括分录、子分录在内的全部实体和字段的索引
 */
@KSObject
public class MainEntityType extends EntityType {

	private static final long serialVersionUID = -2586428472245311025L;

	/**
	 * 没有属性的空实体，表示尚未确定的实体
	 */
	public static final MainEntityType Empty = new MainEntityType("Empty");

	private String appId;
	private String version;
	private String bosVer;
	private String inheritPath;
	private String userOption;
	private String mainOrg;
	/**
	 * Referenced base data, each entry with its id and the props it wants; both checkRefEntityVer
	 * and RefEntityTypeCache.getRefTypes read these.
	 */
	private List<RefPropType> refPropTypes = new ArrayList<>();

	/**
	 * Transient, so a deserialized instance starts at 0 here and null in the caches below, and
	 * each is rebuilt on demand.
	 */
	private transient long checkVersionTimeMillis;
	/**
	 * Volatile so that the double-checked locking in the getters publishes fully built maps to
	 * other threads.
	 */
	private transient volatile Map<String, EntityType> allEntities;
	private transient volatile Map<String, IDataEntityProperty> allFields;
	private transient PermissionControlType permissionControlType;

	public MainEntityType() {
	}

	public MainEntityType(String name) {
		super(name);
	}

	@KSMethod
	@SimplePropertyAttribute
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	@KSMethod
	@SimplePropertyAttribute
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@SimplePropertyAttribute(name = "BOSVer")
	public String getBOSVer() {
		return bosVer;
	}

	public void setBOSVer(String bosVer) {
		this.bosVer = bosVer;
	}

	@SimplePropertyAttribute
	public String getInheritPath() {
		return inheritPath;
	}

	public void setInheritPath(String inheritPath) {
		this.inheritPath = inheritPath;
	}

	@SimplePropertyAttribute
	public String getUserOption() {
		return userOption;
	}

	public void setUserOption(String userOption) {
		this.userOption = userOption;
	}

	/**
	 * 主业务组织字段标识
	 */
	@KSMethod
	@SimplePropertyAttribute
	public String getMainOrg() {
		return mainOrg;
	}

	public void setMainOrg(String mainOrg) {
		this.mainOrg = mainOrg;
	}

	@CollectionPropertyAttribute(name = "RefPropTypes", collectionItemPropertyType = RefPropType.class)
	public List<RefPropType> getRefPropTypes() {
		return refPropTypes;
	}

	public long getCheckVersionTimeMillis() {
		return checkVersionTimeMillis;
	}

	public void setCheckVersionTimeMillis(long checkVersionTimeMillis) {
		this.checkVersionTimeMillis = checkVersionTimeMillis;
	}

	/**
	 * 主业务组织属性；未设置主业务组织或其不是主业务组织属性时返回null
	 */
	@KSMethod
	public MainOrgProp getMainOrgProperty() {
		// A blank mainOrg returns before any property lookup.
		if (StringUtils.isBlank(mainOrg)) {
			return null;
		}
		IDataEntityProperty prop = this.findProperty(mainOrg);
		// A property found under that key but of another type also yields null.
		return prop instanceof MainOrgProp ? (MainOrgProp) prop : null;
	}

	/**
	 * 实体的权限控制设置，首次使用时从元数据缓存读取
	 */
	public PermissionControlType getPermissionControlType() {
		// Loaded by the entity name; if the cache returns null the field stays null, and the next
		// call loads again.
		if (permissionControlType == null) {
			permissionControlType = EntityMetadataCache.getPermissionControlType(this.getName());
		}
		return permissionControlType;
	}

	/**
	 * 全部实体：主实体在前，其后按定义顺序为各分录、子分录，按实体标识索引
	 */
	@KSMethod
	public Map<String, EntityType> getAllEntities() {
		if (allEntities == null) {
			synchronized (this) {
				if (allEntities == null) {
					// LinkedHashMap keeps traversal order: the root first, then each entry
					// followed by its own sub-entries.
					Map<String, EntityType> map = new LinkedHashMap<>();
					collectEntities(this, map);
					// Wrapped unmodifiable before it is published, so callers cannot alter the
					// shared index.
					allEntities = Collections.unmodifiableMap(map);
				}
			}
		}
		return allEntities;
	}

	private static void collectEntities(EntityType type, Map<String, EntityType> map) {
		// When a later entity has the same name, it replaces the earlier value but keeps the
		// original position in the LinkedHashMap.
		map.put(type.getName(), type);
		for (IDataEntityProperty prop : type.getProperties()) {
			// Locale properties are collection properties too, so they are excluded. Only
			// collections whose item type is an EntityType are descended into, for example root,
			// then entryentity, then subentryentity.
			if (prop instanceof ICollectionProperty && !(prop instanceof DynamicLocaleProperty)
					&& ((ICollectionProperty) prop).getItemType() instanceof EntityType) {
				collectEntities((EntityType) ((ICollectionProperty) prop).getItemType(), map);
			}
		}
	}

	/**
	 * 全部实体（含分录、子分录）上的业务字段，按字段标识索引
	 */
	@KSMethod
	public Map<String, IDataEntityProperty> getAllFields() {
		if (allFields == null) {
			synchronized (this) {
				if (allFields == null) {
					Map<String, IDataEntityProperty> map = new LinkedHashMap<>();
					// Builds the entity index first if needed; taking the same monitor again is
					// allowed because Java locks are reentrant.
					for (EntityType entity : getAllEntities().values()) {
						// putAll lets a field key repeated in a later entity override the earlier
						// one.
						map.putAll(entity.getFields());
					}
					// Stored as the plain LinkedHashMap, without the unmodifiable wrapper used for
					// allEntities.
					allFields = map;
				}
			}
		}
		return allFields;
	}

	/**
	 * 检查引用的基础资料元数据是否仍是最新版本：本地缓存的引用类型版本与运行时版本不一致时返回false
	 */
	public boolean checkRefEntityVer() {
		for (RefPropType refPropType : refPropTypes) {
			// Entries without an id are skipped, as they are in RefEntityTypeCache.getRefTypes.
			if (StringUtils.isBlank(refPropType.getId())) {
				continue;
			}
			RefEntityType refType = EntityMetadataLocalCache.getRefDataEntityType(refPropType.getId());
			// Only types already in the local cache are checked, so an uncached type never fails
			// the check. For example, cached version "2" against runtime version "3" returns
			// false.
			if (refType != null && !StringUtils.equals(refType.getVersion(),
					EntityMetadataCache.getRuntimeMetadataVersion(refPropType.getId()))) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void afterClone() {
		// Nulling the indexes makes them rebuild from the clone's own properties on next use, and
		// copying refPropTypes gives the clone a separate list, so adding to one does not change
		// the other.
		super.afterClone();
		this.allEntities = null;
		this.allFields = null;
		this.refPropTypes = new ArrayList<>(this.refPropTypes);
	}
}
