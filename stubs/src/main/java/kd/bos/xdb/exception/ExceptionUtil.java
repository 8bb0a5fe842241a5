// Stand-in for the platform's xdb ExceptionUtil: hands an exception on unchecked.
package kd.bos.xdb.exception;

public class ExceptionUtil {

	private ExceptionUtil() {
	}

	public static RuntimeException asRuntimeException(Throwable e) {
		return e instanceof RuntimeException ? (RuntimeException) e : new XdbException(e.getMessage(), e);
	}
}
