// Stand-in for the platform's ResponseHeader: the header of the current request's response, where a service records its error code.
package kd.bos.response;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class ResponseHeader {

	private static final ThreadLocal<ResponseHeader> CURRENT = ThreadLocal.withInitial(ResponseHeader::new);

	private ErrorCode errorCode;

	/**
	 * The header of the response this thread is building.
	 */
	public static ResponseHeader get() {
		return CURRENT.get();
	}

	public void error(KDException e) {
		this.errorCode = e.getErrorCode();
	}

	public void error(ErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}
}
