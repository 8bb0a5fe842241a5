// Stand-in for the platform's ValidationErrorInfo: a validation message about one row of one checked bill.
package kd.bos.entity.validate;

import kd.bos.entity.operate.result.OperateErrorInfo;

/**
 * A validation message, with the index of the bill among the checked ones and the row it is about.
 */
public class ValidationErrorInfo extends OperateErrorInfo {

	private final String key;
	private final int dataEntityIndex;
	private final int rowIndex;

	public ValidationErrorInfo(String key, Object pkValue, int dataEntityIndex, int rowIndex, String errorCode,
			String title, String message, ErrorLevel level) {
		super(errorCode, level, pkValue);
		this.key = key;
		this.dataEntityIndex = dataEntityIndex;
		this.rowIndex = rowIndex;
		setTitle(title);
		setMessage(message);
	}

	public String getKey() {
		return key;
	}

	public int getDataEntityIndex() {
		return dataEntityIndex;
	}

	public int getRowIndex() {
		return rowIndex;
	}
}
