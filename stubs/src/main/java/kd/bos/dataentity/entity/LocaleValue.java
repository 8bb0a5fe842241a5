// Stand-in for the platform's LocaleValue: a map of language id -> value that answers in the current language.
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.lang.Lang;

public class LocaleValue<T> extends HashMap<String, T> implements ILocaleValue<T> {
	private static final long serialVersionUID = 1L;

	public LocaleValue() {
	}

	public LocaleValue(T value) {
		setLocaleValue(value);
	}

	public LocaleValue(String localeId, T value) {
		setItem(localeId, value);
	}

	/** The id of the current request's language, such as "zh_CN". */
	public static String getCurrentLocaleId() {
		Lang lang = Lang.get();
		return (lang == null ? Lang.defaultLang() : lang).name();
	}

	public static String getDefaultLocaleId() {
		return Lang.defaultLang().name();
	}

	@Override
	public T getLocaleValue() {
		return getItem(getCurrentLocaleId());
	}

	@Override
	public void setLocaleValue(T value) {
		setItem(getCurrentLocaleId(), value);
	}

	@Override
	public T getItem(String localeId) {
		return get(localeId);
	}

	@Override
	public void setItem(String localeId, T value) {
		put(localeId, value);
	}

	/** The default language's value, or the first one held when the default language has none. */
	@Override
	public T getDefaultItem() {
		T value = get(getDefaultLocaleId());
		if (value == null) {
			for (T v : values()) {
				if (v != null) {
					return v;
				}
			}
		}
		return value;
	}
}
