/*
 * Stores one list of values per field, filled by set and read by get, with getFields giving the
 * fields in the order they were first set.
 */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 批量新建分录行时各行的字段值：按字段、行号存放；行数为最大行号加1
 */
public class TableValueSetter {

	private final Map<String, List<Object>> values = new LinkedHashMap<>();
	private int count;

	/**
	 * 设置第row行（从0起）的字段值
	 */
	public void set(String field, Object value, int row) {
		List<Object> column = values.computeIfAbsent(field, k -> new ArrayList<>());
		// Pads with nulls up to the row, so rows can be set in any order; setting row 2 on an
		// empty column gives [null, null, value].
		while (column.size() <= row) {
			column.add(null);
		}
		column.set(row, value);
		// The count follows the highest row set in any field, so a shorter field reads null for
		// later rows.
		count = Math.max(count, row + 1);
	}

	public int getCount() {
		return count;
	}

	public Set<String> getFields() {
		return values.keySet();
	}

	public Object get(String field, int row) {
		List<Object> column = values.get(field);
		// A field or row that was never set reads as null rather than throwing.
		return column == null || row >= column.size() ? null : column.get(row);
	}
}
