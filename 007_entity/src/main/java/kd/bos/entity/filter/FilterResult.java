/*
 * Holds the output of one filter row or of merged rows: the expression and description pair, the
 * QFilter and its list of parts, the logic operator and bracket count used when rows are joined,
 * and an empty flag that starts as true. combineResult folds this result onto a previous one and
 * returns a new result, leaving the fields of both inputs unassigned.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;

/**
 * 过滤的结果：过滤组（[0] 过滤表达式，[1] 描述）、对应的QFilter，以及合并过滤行时用的逻辑运算符和括号数
 */
public class FilterResult {

	private String[] filterGroup;
	private QFilter qFilter;
	private List<QFilter> qFilters;
	private LogicOperate logicOperate = LogicOperate.AND;
	private int countOfBracket;
	private boolean empty = true;

	public FilterResult(String[] filterGroup, QFilter qFilter) {
		this(filterGroup, qFilter, null);
		// The three-argument constructor has already made qFilters an empty list, so the single
		// filter becomes its only entry. A null filter leaves the list empty.
		if (qFilter != null) {
			this.qFilters.add(qFilter);
		}
	}

	public FilterResult(String[] filterGroup, QFilter qFilter, List<QFilter> qFilters) {
		this.filterGroup = filterGroup;
		this.qFilter = qFilter;
		// A null list becomes a new empty list, so callers can always add to it. A list that is
		// passed in is kept as is, not copied.
		this.qFilters = qFilters == null ? new ArrayList<>() : qFilters;
	}

	public String[] getFilterGroup() {
		return filterGroup;
	}

	public QFilter getQFilter() {
		return qFilter;
	}

	/**
	 * 各过滤条件，合起来（且）与getQFilter相同
	 */
	public List<QFilter> getQFilters() {
		return qFilters;
	}

	public LogicOperate getLogicOperate() {
		return logicOperate;
	}

	public void setLogicOperate(LogicOperate logicOperate) {
		this.logicOperate = logicOperate;
	}

	public int getCountOfBracket() {
		return countOfBracket;
	}

	public void setCountOfBracket(int countOfBracket) {
		this.countOfBracket = countOfBracket;
	}

	public boolean isEmpty() {
		return empty;
	}

	public void setEmpty(boolean empty) {
		this.empty = empty;
	}

	public boolean isNotEmpty() {
		return !empty;
	}

	/**
	 * 把本结果接在前一结果之后：表达式与描述依次相连（前一结果已带有它与下一行的逻辑运算符），
	 * QFilter按logic合并；两者都不改变
	 */
	public FilterResult combineResult(FilterResult previous, LogicOperate logic) {
		// Each slot is the previous text followed by this text, and a blank side is dropped. For
		// example, "a=? and " plus "b=?" gives "a=? and b=?".
		String[] group = new String[] { join(previous.filterGroup, 0, filterGroup), join(previous.filterGroup, 1, filterGroup) };
		QFilter combined;
		List<QFilter> combinedList = new ArrayList<>();
		// When one side has no QFilter, the other side's filter and list are taken over unchanged.
		if (previous.qFilter == null) {
			combined = qFilter == null ? null : qFilter.copy();
			addAll(combinedList, qFilters);
		} else if (qFilter == null) {
			combined = previous.qFilter.copy();
			addAll(combinedList, previous.qFilters);
		} else if (logic == LogicOperate.OR) {
			combined = previous.qFilter.copy().or(qFilter.copy());
			combinedList.add(combined);
		} else {
			combined = previous.qFilter.copy().and(qFilter.copy());
			addAll(combinedList, previous.qFilters);
			addAll(combinedList, qFilters);
		}
		FilterResult result = new FilterResult(group, combined, combinedList);
		// The merged result is empty only if both inputs are empty.
		result.setEmpty(previous.isEmpty() && isEmpty());
		return result;
	}

	private static void addAll(List<QFilter> target, List<QFilter> source) {
		if (source != null) {
			for (QFilter filter : source) {
				if (filter != null) {
					target.add(filter);
				}
			}
		}
	}

	private static String join(String[] first, int index, String[] second) {
		// A null array, an array too short for the index, or a null slot all count as empty text.
		String a = first == null || first.length <= index || first[index] == null ? "" : first[index];
		String b = second == null || second.length <= index || second[index] == null ? "" : second[index];
		// Whitespace-only text also counts as blank, so " " plus "x" gives "x".
		if (StringUtils.isBlank(a)) {
			return b;
		}
		return StringUtils.isBlank(b) ? a : a + b;
	}
}
