package kd.bos.form.control;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.IClientViewProxy;

/**
 * 过滤条件表格: lets the user build a filter condition over the fields of an entity. The condition
 * being edited is kept in the control's view state.
 */
public class FilterGrid extends Control {

	/**
	 * The condition a filter grid holds in its view state.
	 */
	public static class FilterGridState {

		private final String key;

		private final FilterCondition filterCondition;

		public FilterGridState(String key, FilterCondition filterCondition) {
			this.key = key;
			this.filterCondition = filterCondition;
		}

		public String getKey() {
			return key;
		}

		public FilterCondition getFilterCondition() {
			return filterCondition;
		}
	}

	public FilterGridState getFilterGridState() {
		IClientViewProxy proxy = view.getService(IClientViewProxy.class);
		return proxy.getFilterGridState(getKey());
	}

	/**
	 * Shows the condition on the client, and keeps it as the one being edited.
	 */
	public void SetValue(FilterCondition filterCondition) {
		clientViewProxy.postBack(getKey(), filterCondition);
		clientViewProxy.setFieldProperty(getKey(), "v", filterCondition);
	}

	/**
	 * The entity whose fields the condition is built on.
	 */
	public void setEntityNumber(String entityNumber) {
		clientViewProxy.setFieldProperty(getKey(), "entityNumber", entityNumber);
	}

	/**
	 * The fields offered, each as the client describes a filter column.
	 */
	public void setFilterColumns(List<Map<String, Object>> columns) {
		Map<String, Object> prop = new HashMap<>(1);
		prop.put("filterColumns", columns);
		view.updateControlMetadata(getKey(), prop);
	}
}
