// Stand-in for the platform's OperateErrorInfo: an error, warning or note an operation reports about a bill.
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

/**
 * Message with bill key, code, title and level; level is Error unless three-argument constructor
 * or setter changes it.
 */
public class OperateErrorInfo implements IOperateInfo {

	private String errorCode;
	private ErrorLevel level = ErrorLevel.Error;
	private Object pkValue;
	private String title;
	private String message;

	public OperateErrorInfo() {
	}

	public OperateErrorInfo(String errorCode, ErrorLevel level, Object pkValue) {
		this.errorCode = errorCode;
		this.level = level;
		this.pkValue = pkValue;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public ErrorLevel getLevel() {
		return level;
	}

	public void setLevel(ErrorLevel level) {
		this.level = level;
	}

	@Override
	public Object getPkValue() {
		return pkValue;
	}

	public void setPkValue(Object pkValue) {
		this.pkValue = pkValue;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
