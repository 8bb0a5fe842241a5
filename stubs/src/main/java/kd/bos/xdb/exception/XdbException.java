// Stand-in for the platform's XdbException: a failure of the sharding layer.
package kd.bos.xdb.exception;

public class XdbException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public XdbException(String message, Throwable cause) {
		super(message, cause);
	}
}
