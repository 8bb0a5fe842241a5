// Stand-in for the platform's KDException: a runtime exception carrying an error code and the message made from it and its arguments.
package kd.bos.exception;

import java.util.IllegalFormatException;

public class KDException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final ErrorCode errorCode;

	public KDException(String message) {
		super(message);
		this.errorCode = new ErrorCode("", message);
	}

	public KDException(ErrorCode errorCode, Object... args) {
		super(format(errorCode, args));
		this.errorCode = errorCode;
	}

	public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
		super(format(errorCode, args), cause);
		this.errorCode = errorCode;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	/** Fills the error code's message pattern with the arguments; the bare arguments when there is no pattern. */
	static String format(ErrorCode errorCode, Object... args) {
		String pattern = errorCode == null ? null : errorCode.getMessage();
		if (pattern == null || pattern.isEmpty()) {
			return args == null || args.length == 0 ? (errorCode == null ? null : errorCode.getCode()) : join(args);
		}
		if (args == null || args.length == 0) {
			return pattern;
		}
		try {
			return String.format(pattern, args);
		} catch (IllegalFormatException e) {
			return pattern + ' ' + join(args);
		}
	}

	private static String join(Object[] args) {
		StringBuilder sb = new StringBuilder();
		for (Object arg : args) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(arg);
		}
		return sb.toString();
	}
}
