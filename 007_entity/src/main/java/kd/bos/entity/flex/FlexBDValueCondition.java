/*
 * Plain mutable holder that pairs a FilterCondition with an expression string; both start null and
 * are only stored and returned, with no check that they agree.
 */
package kd.bos.entity.flex;

import kd.bos.entity.filter.FilterCondition;

/**
 * 弹性域基础资料取值条件：过滤条件及表达式（以JSON保存）
 */
public class FlexBDValueCondition {

	private FilterCondition filterCondition;
	private String expression;

	public FilterCondition getFilterCondition() {
		return filterCondition;
	}

	public void setFilterCondition(FilterCondition filterCondition) {
		this.filterCondition = filterCondition;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}
}
