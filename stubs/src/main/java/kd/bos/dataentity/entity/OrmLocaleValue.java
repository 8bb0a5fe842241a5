// Stand-in for the platform's OrmLocaleValue: the per-language text a multi-language field holds in a data row.
package kd.bos.dataentity.entity;

import java.util.Map;

public class OrmLocaleValue extends LocaleString {
	private static final long serialVersionUID = 1L;

	public OrmLocaleValue() {
	}

	public OrmLocaleValue(String value) {
		super(value);
	}

	public OrmLocaleValue(String localeId, String value) {
		super(localeId, value);
	}

	public static OrmLocaleValue fromMap(Map<String, ?> map) {
		OrmLocaleValue value = new OrmLocaleValue();
		if (map != null) {
			for (Map.Entry<String, ?> e : map.entrySet()) {
				value.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
			}
		}
		return value;
	}
}
