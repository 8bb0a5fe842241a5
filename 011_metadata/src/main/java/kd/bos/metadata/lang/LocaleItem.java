package kd.bos.metadata.lang;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.metadata.ISimpleProperty;

/**
 * One translatable text of a metadata: the locale property of an element, under a dotted id that
 * names the element and the property.
 */
public class LocaleItem {

	private String id;
	private Object dataEntity;
	private ISimpleProperty property;
	private boolean inherited;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The element that holds the text.
	 */
	public Object getDataEntity() {
		return dataEntity;
	}

	public void setDataEntity(Object dataEntity) {
		this.dataEntity = dataEntity;
	}

	public ISimpleProperty getProperty() {
		return property;
	}

	public void setProperty(ISimpleProperty property) {
		this.property = property;
	}

	/**
	 * Whether the text comes from the metadata's parent.
	 */
	public boolean isInherited() {
		return inherited;
	}

	public void setInherited(boolean inherited) {
		this.inherited = inherited;
	}

	/**
	 * The text in every language, under the item's id.
	 */
	public Map<String, ILocaleValue<?>> getItemValue() {
		Map<String, ILocaleValue<?>> value = new HashMap<>(1);
		value.put(id, (ILocaleValue<?>) property.getValue(dataEntity));
		return value;
	}
}
