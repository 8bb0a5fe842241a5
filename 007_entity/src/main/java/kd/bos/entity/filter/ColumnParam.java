/*
 * Holds two inputs for building a common filter column: a multi-organization flag that is fixed at
 * construction and a list of item maps that can be replaced.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 生成常用过滤列时交给字段属性的参数：是否多组织查询，及列的下拉项
 */
public class ColumnParam {

	private final boolean multiOrgQuery;
	/**
	 * Starts as an empty list, so items can be added without a null check; setClientItems replaces
	 * the list itself.
	 */
	private List<Map<String, Object>> clientItems = new ArrayList<>();

	public ColumnParam(boolean multiOrgQuery) {
		this.multiOrgQuery = multiOrgQuery;
	}

	public boolean isMultiOrgQuery() {
		return multiOrgQuery;
	}

	public List<Map<String, Object>> getClientItems() {
		return clientItems;
	}

	public void setClientItems(List<Map<String, Object>> clientItems) {
		this.clientItems = clientItems;
	}
}
