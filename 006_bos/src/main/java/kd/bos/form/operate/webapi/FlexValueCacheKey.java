/*
 * Builds a value-based key from a base data field name, a flex field name, a base data pk and the
 * flex item values supplied by caption, so that identical inputs give equal, equally hashed keys.
 * create walks the flex type's properties and keeps only the ones present in the supplied value
 * map. It records them in two parallel lists: item names, and values normalized to raw text or a
 * "key:=value" search string. equals, hashCode and toString all use the pk, both field names and
 * both lists, and none of them uses flexType.
 */
package kd.bos.form.operate.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.TextProp;

class FlexValueCacheKey {
	private Object bdPk;
	private String bdFldKey;
	private String flexFldKey;
	private FlexEntityType flexType;
	/**
	 * Parallel to flexItemValues: index i of each list describes the same flex item, in the order
	 * of flexType.getProperties().
	 */
	private List<String> flexItems = new ArrayList<String>();
	private List<Object> flexItemValues = new ArrayList<Object>();

	public String getBdFldKey() {
		return bdFldKey;
	}

	public String getFlexFldKey() {
		return flexFldKey;
	}

	public List<String> getFlexItems() {
		return flexItems;
	}

	public FlexEntityType getflexType() {
		return flexType;
	}

	public List<Object> getFlexItemValues() {
		return flexItemValues;
	}

	public FlexValueCacheKey(String bdFldKey, String flexFldKey) {
		this.bdFldKey = bdFldKey;
		this.flexFldKey = flexFldKey;
	}

	/**
	 * Uses Integer 0 as the base pk, so keys built here match only keys built with that same pk.
	 */
	@Deprecated
	public static FlexValueCacheKey create(BasedataProp batadataProp, FlexProp flexProp, FlexEntityType flexType,
			Map<String, Object> flexValue) {
		return create(batadataProp, flexProp, flexType, flexValue, Integer.valueOf(0));
	}

	public static FlexValueCacheKey create(BasedataProp batadataProp, FlexProp flexProp, FlexEntityType flexType,
			Map<String, Object> flexValue, Object basePk) {
		FlexValueCacheKey cacheKey = new FlexValueCacheKey(batadataProp.getName(), flexProp.getName())
				.setBasePk(basePk);
		cacheKey.flexType = flexType;
		for (IDataEntityProperty flexItemProp : flexType.getProperties()) {
			// Only names that still hold a non-empty part after "__" count as flex items; for
			// example "abc" or "abc__" split into one part and are skipped.
			if (flexItemProp.getName().split("__").length == 1)
				continue;
			// The caption used to look up flexValue is the display name's text, or the property
			// name when there is no display name.
			String flexItemCaption = ((DynamicProperty) flexItemProp).getDisplayName() == null ? flexItemProp.getName()
					: ((DynamicProperty) flexItemProp).getDisplayName().toString();
			// Items absent from flexValue add nothing, so two keys match only if they supply the
			// same set of items.
			if (!flexValue.containsKey(flexItemCaption))
				continue;
			if (flexItemProp instanceof TextProp) {
				cacheKey.getFlexItems().add(flexItemProp.getName());
				cacheKey.getFlexItemValues().add(flexValue.get(flexItemCaption));
			} else if (flexItemProp instanceof BasedataProp) {
				BasedataProp flexItemBaseProp = (BasedataProp) flexItemProp;
				BasedataEntityType flexItemRefBDType = (BasedataEntityType) flexItemBaseProp.getComplexType();
				String searchKey = null;
				Object searchValue = null;
				Object itemValue = flexValue.get(flexItemCaption);
				// From a map, "id" wins, then "importprop", whose value names the entry to read,
				// and otherwise the first entry in the map's iteration order; an empty map leaves
				// searchKey null and the item is dropped.
				if (itemValue instanceof Map) {
					Map<String, String> flexItem = (Map<String, String>) itemValue;
					if (!flexItem.isEmpty()) {
						if (flexItem.containsKey("id")) {
							searchKey = "id";
							searchValue = flexItem.get("id");
						} else if (flexItem.containsKey("importprop")) {
							searchKey = flexItem.get("importprop");
							searchValue = flexItem.get(searchKey);
						} else {
							Map.Entry<String, String> entry = flexItem.entrySet().iterator().next();
							searchKey = entry.getKey();
							searchValue = entry.getValue();
						}
					}
				} else if (itemValue != null) {
					// Any other non-null value is cast to String[] and read as {key, value}, so it
					// needs at least two elements.
					String[] fv = (String[]) itemValue;
					searchKey = fv[0];
					searchValue = fv[1];
				}
				if (StringUtils.isNotBlank(searchKey)) {
					// "name" and "number" are swapped for the referenced type's actual name and
					// number property names.
					if ("name".equals(searchKey))
						searchKey = flexItemRefBDType.getNameProperty();
					else if ("number".equals(searchKey)) {
						searchKey = flexItemRefBDType.getNumberProperty();
					}
					cacheKey.getFlexItems().add(flexItemProp.getName());
					// Stored as one string, for example searchKey "id" and searchValue "100" give
					// "id:=100".
					cacheKey.getFlexItemValues().add(searchKey + ":=" + searchValue);
				}
			}
		}
		return cacheKey;
	}

	private FlexValueCacheKey setBasePk(Object basePk) {
		this.bdPk = basePk;
		return this;
	}

	public String toString() {
		return String.format("{bdPk=%s, bdfieldKey=%s, flexfieldkey=%s, flexitems=[%s], itemvalues=[%s]}",
				new Object[] { this.bdPk, this.bdFldKey, this.flexFldKey,
						StringUtils.join(this.flexItems.toArray(), ","),
						StringUtils.join(this.flexItemValues.toArray(), ",") });
	}

	/**
	 * Folds the same five fields that equals compares, using the usual 31-multiplier scheme with 0
	 * for nulls; flexType is left out, matching equals.
	 */
	public int hashCode() {
		int hashcode = 1;
		hashcode = 31 * hashcode + (this.bdPk == null ? 0 : this.bdPk.hashCode());
		hashcode = 31 * hashcode + (this.bdFldKey == null ? 0 : this.bdFldKey.hashCode());
		hashcode = 31 * hashcode + (this.flexFldKey == null ? 0 : this.flexFldKey.hashCode());
		hashcode = 31 * hashcode + (this.flexItems == null ? 0 : this.flexItems.hashCode());
		hashcode = 31 * hashcode + (this.flexItemValues == null ? 0 : this.flexItemValues.hashCode());
		return hashcode;
	}

	/**
	 * Compares the pk and both field names null-safely, then both lists element by element in
	 * order, so the same items in a different order are not equal.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof FlexValueCacheKey)) {
			return false;
		}
		FlexValueCacheKey other = (FlexValueCacheKey) obj;
		if (!equalsValue(this.bdPk, other.getBdPk())) {
			return false;
		}
		if (!equalsValue(this.bdFldKey, other.getBdFldKey())) {
			return false;
		}
		if (!equalsValue(this.flexFldKey, other.getFlexFldKey())) {
			return false;
		}
		if (this.flexItems.size() != other.getFlexItems().size()) {
			return false;
		}

		for (int i = 0; i < this.flexItems.size(); i++) {
			if (!equalsValue(this.flexItems.get(i), other.getFlexItems().get(i))) {
				return false;
			}
		}
		if (this.flexItemValues.size() != other.getFlexItemValues().size()) {
			return false;
		}

		for (int i = 0; i < this.flexItemValues.size(); i++) {
			if (!equalsValue(this.flexItemValues.get(i), other.getFlexItemValues().get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Null-safe equality: two nulls are equal, and a null never equals a non-null value.
	 */
	private boolean equalsValue(Object v1, Object v2) {
		if (v1 == null) {
			return v2 == null;
		}
		return v1.equals(v2);
	}

	public Object getBdPk() {
		return this.bdPk;
	}
}
