package kd.bos.form.operate.webapi;

import java.util.Map;

/**
 * One row of a web API request and the row of the bill it is converted into: the row's number in
 * the request, its source values by field key, the data row they go to, and the row it belongs
 * to (the bill's header for an entry row).
 */
public class RowMapper {

	private final int excelRowIndex;

	private final Map<String, Object> sourceObj;

	private final Object targetObj;

	private final RowMapper parent;

	public RowMapper(int excelRowIndex, Map<String, Object> sourceObj, Object targetObj, RowMapper parent) {
		this.excelRowIndex = excelRowIndex;
		this.sourceObj = sourceObj;
		this.targetObj = targetObj;
		this.parent = parent;
	}

	public int getExcelRowIndex() {
		return excelRowIndex;
	}

	public Map<String, Object> getSourceObj() {
		return sourceObj;
	}

	public Object getTargetObj() {
		return targetObj;
	}

	public RowMapper getParent() {
		return parent;
	}

	/**
	 * The source value of the field; when the row has none and the parents are to be searched,
	 * the value of the nearest row above that has it.
	 */
	public Object getValueFromSourceObj(String key, boolean searchParent) {
		Object value = sourceObj == null ? null : sourceObj.get(key);
		if (value == null && searchParent && parent != null) {
			return parent.getValueFromSourceObj(key, true);
		}
		return value;
	}
}
