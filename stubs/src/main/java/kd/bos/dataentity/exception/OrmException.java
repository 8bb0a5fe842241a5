// Stand-in for the platform's OrmException: a data-model error with a code and message (not a KDException: callers catch both apart).
package kd.bos.dataentity.exception;

import kd.bos.exception.ErrorCode;

public class OrmException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final ErrorCode errorCode;

	public OrmException(String code, String message) {
		super(message);
		this.errorCode = new ErrorCode(code, message);
	}

	public OrmException(String code, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = new ErrorCode(code, message);
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}
}
