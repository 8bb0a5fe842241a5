// Stand-in for the platform's ApiResult: the answer of an open-API call: success flag, message, error code and data.
package kd.bos.entity.api;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

public class ApiResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean success;
	private String errorCode;
	private String message;
	private Object data;

	public static ApiResult success(Object data) {
		ApiResult result = new ApiResult();
		result.setSuccess(true);
		result.setData(data);
		return result;
	}

	public static ApiResult fail(String message) {
		ApiResult result = new ApiResult();
		result.setSuccess(false);
		result.setMessage(message);
		return result;
	}

	public static ApiResult ex(Throwable e) {
		return ex(e, false);
	}

	/** A failed result with the exception's message, and its stack trace in the data when asked for. */
	public static ApiResult ex(Throwable e, boolean showStackTrace) {
		ApiResult result = fail(e.getMessage());
		result.errorCode = "500";
		if (showStackTrace) {
			StringWriter trace = new StringWriter();
			e.printStackTrace(new PrintWriter(trace));
			result.setData(trace.toString());
		}
		return result;
	}

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
