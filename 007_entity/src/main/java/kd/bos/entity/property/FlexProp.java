/*
 * Describes a basedata-like field whose value is a flex record, with the set of dimensions chosen
 * by flexTypeId. extendFlexProperties turns each dimension of that flex type into a property and
 * hands it to a listener. getValue reads the row's flex record, parses its JSON "value" text into
 * a map, and builds one k/v/alias item for each dimension column of the given entity type.
 * Basedata dimensions are resolved into display values through the loader the caller supplies.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IRegisterFlexPropertyListener;
import kd.bos.entity.datamodel.events.RegisterFlexPropertyArgs;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 弹性域（辅助属性）属性：值为弹性域数据，其维度由弹性域类型决定；维度的可用范围取自关联的基础资料字段
 */
@KSObject
public class FlexProp extends BasedataProp {

	private static final long serialVersionUID = -5006735357431853716L;

	private int flexTypeId;
	private String basePropertyKey;

	public FlexProp() {
		super();
		// Filters on this field use the "flex" control type.
		this.filterControlType = "flex";
	}

	/**
	 * 弹性域类型ID
	 */
	@KSMethod
	@SimplePropertyAttribute
	public int getFlexTypeId() {
		return flexTypeId;
	}

	public void setFlexTypeId(int flexTypeId) {
		this.flexTypeId = flexTypeId;
	}

	/**
	 * 关联的基础资料字段：其数据决定可用的维度
	 */
	@KSMethod
	@SimplePropertyAttribute
	public String getBasePropertyKey() {
		return basePropertyKey;
	}

	public void setBasePropertyKey(String basePropertyKey) {
		this.basePropertyKey = basePropertyKey;
	}

	/**
	 * 弹性域数据（含各维度列）的实体
	 */
	public DynamicObjectType getFlexDataType() {
		// This is a two-step lookup: first the flex type by flexTypeId, then the cached entity
		// type by that flex type's form number.
		return EntityMetadataCache.getDataEntityType(FlexEntityMetaUtils.getFlexType(flexTypeId).getFormNumber());
	}

	/**
	 * 把弹性域类型的各维度展开为字段（名称为 $$前缀__弹性域字段），逐个通知监听者
	 */
	public void extendFlexProperties(String prefix, IRegisterFlexPropertyListener listener) {
		for (FlexProperty flexProperty : FlexEntityMetaUtils.getFlexProperties(flexTypeId)) {
			DynamicProperty dimensionProp = FlexEntityMetaUtils.createProperty(prefix, flexProperty);
			// The same created property fills all three argument slots, except that the first slot
			// gets it only when it is a BasedataProp and gets null otherwise.
			listener.registerProperty(new RegisterFlexPropertyArgs(
					dimensionProp instanceof BasedataProp ? dimensionProp : null, dimensionProp, dimensionProp));
		}
	}

	/**
	 * 行上弹性域的绑定值：弹性实体每个维度一项（k 维度字段, v 值, alias 显示名:值）；基础资料维度的值按其存储的主键由 loader 取得
	 */
	@SuppressWarnings("unchecked")
	public Object getValue(MainEntityType flexEntityType, DynamicObject dataEntity,
			BiFunction<DynamicObjectType, Object, DynamicObject> loader) {
		List<Map<String, Object>> values = new ArrayList<>();
		DynamicObject flexData = (DynamicObject) getValue(dataEntity);
		// The flex record keeps all dimension values together as one JSON text in its "value"
		// column. A missing record or value leaves storedMap null, so every item below gets an
		// empty v and alias.
		Object stored = flexData == null ? null : flexData.get("value");
		Map<String, Object> storedMap = stored == null ? null : SerializationUtils.fromJsonString(stored.toString(), Map.class);
		// Without an entity type there are no dimension columns to report, so an empty list is
		// returned.
		if (flexEntityType == null) {
			return values;
		}
		for (IDataEntityProperty prop : flexEntityType.getProperties()) {
			String name = prop.getName();
			// Only dimension columns carry the "__" separator (prefix__flexField), so any other
			// property of the flex entity is skipped.
			if (!name.contains("__")) {
				continue;
			}
			// The JSON keys are flex field names, so only the part after the first "__" is used;
			// for example "$$ff__color" looks up "color".
			Object value = storedMap == null ? null : storedMap.get(name.substring(name.indexOf("__") + 2));
			if (value != null && prop instanceof BasedataProp) {
				BasedataProp baseProp = (BasedataProp) prop;
				DynamicObjectType type = baseProp.getDynamicComplexPropertyType();
				Class<?> pkType = type.getPrimaryKey().getPropertyType();
				// Values parsed from JSON are text or numbers, so a Long key is rebuilt from the
				// text (for example "1001" becomes 1001L), while other key types pass through
				// unchanged.
				Object pk = pkType == Long.class || pkType == long.class ? Long.valueOf(value.toString()) : value;
				DynamicObject ref = loader.apply(type, pk);
				// A key that the loader cannot resolve gives null, which leaves this item's v and
				// alias empty.
				value = ref == null ? null : baseProp.getBindingBasedataValue(ref, baseProp.getDisplayProp());
			}
			Map<String, Object> item = new HashMap<>(4);
			item.put("k", name);
			item.put("v", value == null ? "" : value);
			// The alias is "displayName:value". For an Object[] value, its second element is
			// shown, or its first when it has only one element; for example {1001, "Red"} gives
			// "Color:Red".
			item.put("alias", value == null ? "" : String.format("%s:%s", prop.getDisplayName(), value instanceof Object[]
					? ((Object[]) value)[((Object[]) value).length > 1 ? 1 : 0] : value));
			values.add(item);
		}
		return values;
	}
}
