// Stand-in for the platform's LocaleString: a text per language; the current language's text comes first.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.lang.Lang;

public class LocaleString extends LocaleValue<String> implements ILocaleString {
	private static final long serialVersionUID = 1L;

	public LocaleString() {
	}

	/** The text in the current request's language. */
	public LocaleString(String value) {
		super(value);
	}

	public LocaleString(String localeId, String value) {
		super(localeId, value);
	}

	@Override
	public String getLocaleValue_zh_CN() {
		return getItem(Lang.zh_CN.name());
	}

	@Override
	public void setLocaleValue_zh_CN(String value) {
		setItem(Lang.zh_CN.name(), value);
	}

	public Map<String, String> toMap() {
		return new HashMap<>(this);
	}

	public static LocaleString fromMap(Map<String, ?> map) {
		LocaleString value = new LocaleString();
		if (map != null) {
			for (Map.Entry<String, ?> e : map.entrySet()) {
				value.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
			}
		}
		return value;
	}

	@Override
	public String toString() {
		String value = getLocaleValue();
		return value == null ? "" : value;
	}
}
