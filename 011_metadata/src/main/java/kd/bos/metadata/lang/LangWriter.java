/*
 * Applies translated texts to an entity's multilingual properties. The constructor collects every
 * locale property with LangItemBuilder and indexes the supplied translations by item id.
 * setLocaleValue then writes chosen languages from those translations, and setNullLoaceValue fills
 * blank target-language texts from a source language.
 */
package kd.bos.metadata.lang;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.lang.STConverter;

public class LangWriter {

	private List<LocaleItem> localeItems;
	private Map<String, Map<String, Object>> langMaps;

	public LangWriter(DcBinder binder, Object entity,
			List<Map<String, Map<String, Object>>> langItems) {
		LangItemBuilder builder = new LangItemBuilder(binder);
		builder.builderResouces(entity, null);
		this.localeItems = builder.getLocaleItems();
		this.langMaps = new HashMap<String, Map<String, Object>>(langItems
				.size());

		// Each element should map one item id to its language-to-text map; only the first entry of
		// each map is read, empty maps are skipped, and a later map with the same id replaces an
		// earlier one.
		for (Map<String, Map<String, Object>> item : langItems) {
			if (item.size() <= 0)
				continue;
			Map.Entry<String, Map<String, Object>> langItem = item.entrySet()
					.iterator().next();
			this.langMaps.put(langItem.getKey(), langItem.getValue());
		}
	}

	/**
	 * 在线翻译书写资源
	 */
	public void setLoaceValue(List<String> langs) {
		setLocaleValue(langs, false);
	}

	/**
	 * Items with no translation keep their values; a null locale value is first replaced on the
	 * entity by a new LocaleString. Without ignoreNull, a language missing from the translation
	 * map is written as null.
	 */
	public void setLocaleValue(List<String> langs, boolean ignoreNull) {
		for (LocaleItem item : this.localeItems) {
			Map<String, Object> langValue = this.langMaps.get(item.getId());
			if (langValue == null)
				continue;
			@SuppressWarnings("unchecked")
			Object value = (ILocaleValue<Object>) item.getProperty().getValue(
					item.getDataEntity());
			if (value == null) {
				value = new LocaleString();
				item.getProperty().setValue(item.getDataEntity(), value);
			}
			for (String lang : langs) {
				if(langValue.get(lang)==null && ignoreNull)
					continue;
				((ILocaleValue<Object>) value).setItem(lang, (String) langValue
						.get(lang));
			}

		}
	}

	/**
	 *  用源语言的值补全目的语言为空的多语值
	 * @param tlang 目的语言
	 * @param slang 源语言
	 */
	public void setNullLoaceValue(String tlang, String slang) {
		setNullLoaceValue(tlang,slang,true);
	}
	
	public void setNullLoaceValue(String tlang, String slang, boolean ignoreHeightAndWidth) {
		for (LocaleItem item : this.localeItems) {
			// With the flag set, properties named Height or Width in any letter case keep their
			// values.
			if(ignoreHeightAndWidth && ("Height".equalsIgnoreCase(item.getProperty().getName()) || "Width".equalsIgnoreCase(item.getProperty().getName())))//高宽不从源语言复制
				continue;
			@SuppressWarnings("unchecked")
			ILocaleValue<String> value = (ILocaleValue<String>) item.getProperty().getValue(item.getDataEntity());
			if (value != null) {
				String localeV = value.getItem(tlang);
				// Only blank target texts are filled, and only from a non-null source text; target
				// zh_TW with source zh_CN gets converted text, other pairs copy the text
				// unchanged.
				if (StringUtils.isBlank(localeV)) {
					localeV = value.getItem(slang);
					if (localeV != null) {
						if ("zh_TW".equals(tlang) && "zh_CN".equals(slang))// 简体转繁体
							value.setItem(tlang, STConverter.sc2tc(localeV));
						else
							value.setItem(tlang, localeV);
					}
				}
			}
		}
	}

}
