/*
 * Keeps a filter panel's saved values as JSON text beside the panel's control key, so only two
 * strings are serialized. The values are turned into text once, at construction.
 */
package kd.bos.form;

import java.io.Serializable;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.filter.FilterContainerFilterValues;

/**
 * 过滤面板的过滤值：过滤控件标识及其保存的过滤值（以 JSON 文本保存）
 */
public class QingCachedFilterContainerFilterValues implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String controlKey;
	private final String cachedFilterValues;

	public QingCachedFilterContainerFilterValues(String controlKey, FilterContainerFilterValues cachedFilterValues) {
		this.controlKey = controlKey;
		this.cachedFilterValues = SerializationUtils.toJsonString(cachedFilterValues);
	}

	public String getControlKey() {
		return controlKey;
	}

	public FilterContainerFilterValues getCachedFilterValues() {
		// Parses the stored text on every call, so each call returns a new object and changes made
		// to it are not kept here.
		return SerializationUtils.fromJsonString(cachedFilterValues, FilterContainerFilterValues.class);
	}
}
