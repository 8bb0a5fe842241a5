// Stand-in for the platform's FTRowData: one document a full-text search found.
package kd.bos.fulltext;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class FTRowData {

	private final Object pkId;
	private final Map<String, Object> values;

	public FTRowData(Object pkId, Map<String, Object> values) {
		this.pkId = pkId;
		this.values = values;
	}

	public Object getPkId() {
		return pkId;
	}

	public Object get(String field) {
		return values.get(field);
	}

	/** A multilingual field in the current language. */
	public Object getCurrentLang(String field) {
		Object value = values.get(field);
		return value instanceof LocaleString ? ((LocaleString) value).getLocaleValue() : value;
	}
}
