// Stand-in for the platform's ILocaleValue: a value kept per language (language id -> value).
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleValue<T> extends Map<String, T> {
	/** The value of the current request's language. */
	T getLocaleValue();

	void setLocaleValue(T value);

	T getItem(String localeId);

	void setItem(String localeId, T value);

	T getDefaultItem();
}
