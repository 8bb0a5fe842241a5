/*
 * Defines a multi-language text field whose value is an OrmLocaleValue holding one text per
 * language. setFieldValue builds a fresh value, either from a map or from the old texts plus the
 * current-language text, stores it, and then copies every language into the locale collection
 * linked by setLocaleProperty. That copying runs only after both locale properties are set; until
 * then only the value itself changes. Emptiness is judged on the current-language text alone.
 */
package kd.bos.entity.property;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.validate.IValueComparator;
import kd.bos.script.annotations.KSObject;

/**
 * 多语言文本属性：值为各语言的文本；各语言文本同时存于实体的多语言分录（每种语言一行）的同名列
 */
@KSObject
public class MuliLangTextProp extends TextProp {

	private static final long serialVersionUID = 6498372061870187433L;
	private static final String LOCALEID = "localeid";

	private transient DynamicCollectionProperty localeProperty;
	private transient DynamicSimpleProperty localeItemProperty;

	public MuliLangTextProp() {
		super();
		// There is no shared default object; createDefaultValue makes a new value for each data
		// entity.
		this._defaultValue = null;
	}

	@Override
	public Class<?> getPropertyType() {
		return ILocaleString.class;
	}

	/** Its texts are kept a row a language in the entity's language table (_L). */
	@Override
	public boolean isLocalizable() {
		return true;
	}

	/**
	 * 关联多语言分录及其中存放本字段文本的列
	 */
	public void setLocaleProperty(DynamicCollectionProperty localeProperty, DynamicSimpleProperty localeItemProperty) {
		this.localeProperty = localeProperty;
		this.localeItemProperty = localeItemProperty;
	}

	public DynamicCollectionProperty getLocaleProperty() {
		return localeProperty;
	}

	public DynamicSimpleProperty getLocaleItemProperty() {
		return localeItemProperty;
	}

	/**
	 * 每个数据包有自己的多语言值
	 */
	@Override
	protected Object createDefaultValue(DynamicObject dataEntity) {
		return new OrmLocaleValue();
	}

	/**
	 * 文本写入当前语言，多语言值整体替换；同步到多语言分录
	 */
	@Override
	public void setFieldValue(IDataModel model, Object dataEntity, Object value) {
		OrmLocaleValue newValue = new OrmLocaleValue();
		// the texts of each language: those given, else the old ones, whose current language the text replaces
		Object texts = value instanceof Map ? value : getValueFast(dataEntity);
		if (texts instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) texts).entrySet()) {
				// Keys are turned into strings, and null texts are kept as null entries.
				newValue.setItem(String.valueOf(e.getKey()), e.getValue() == null ? null : e.getValue().toString());
			}
		}
		// A non-map value becomes the current-language text; null sets that text to null.
		if (!(value instanceof Map)) {
			newValue.setLocaleValue(value == null ? null : value.toString());
		}
		this.setValue(dataEntity, newValue);
		syncLocaleRows((DynamicObject) dataEntity, newValue);
	}

	/**
	 * 把各语言文本写入多语言分录，缺少的语言行新增
	 */
	private void syncLocaleRows(DynamicObject dataEntity, OrmLocaleValue value) {
		if (localeProperty == null || localeItemProperty == null) {
			return;
		}
		DynamicObjectCollection rows = (DynamicObjectCollection) localeProperty.getValue(dataEntity);
		for (Map.Entry<String, String> e : value.entrySet()) {
			DynamicObject localeRow = null;
			for (DynamicObject row : rows) {
				// Rows are matched on their localeid text, and the first match wins.
				if (e.getKey().equals(row.getString(LOCALEID))) {
					localeRow = row;
					break;
				}
			}
			if (localeRow == null) {
				// A language with no row yet gets a new row tagged with that locale id.
				localeRow = rows.addNew();
				localeRow.set(LOCALEID, e.getKey());
			}
			localeItemProperty.setValueFast(localeRow, e.getValue());
		}
		// Rows whose language is missing from the new value have their text cleared, but the rows
		// themselves are kept.
		for (DynamicObject row : rows) {
			if (!value.containsKey(row.getString(LOCALEID))) {
				localeItemProperty.setValueFast(row, null);
			}
		}
	}

	@Override
	public Object getBasePropDisplayValue(Object baseObj) {
		Object value = super.getBasePropDisplayValue(baseObj);
		// Localized text is reduced to its current-language string; other values pass through
		// unchanged.
		return value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : value;
	}

	/** Empty while its text in the current language is blank (a must-input field asks for it). */
	@Override
	public IValueComparator getValueComparator() {
		return o -> o == null || StringUtils.isBlank(o instanceof ILocaleString ? ((ILocaleString) o).getLocaleValue() : o.toString());
	}
}
