package kd.bos.entity.operate;

/**
 * An error of an operation on one bill: the operation is rolled back and the error is reported for
 * that bill, without stopping the caller.
 */
public class OperationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final Object pkValue;
	private final String title;

	public OperationException(Object pkValue, String title, String message) {
		super(message);
		this.pkValue = pkValue;
		this.title = title;
	}

	public Object getPkValue() {
		return pkValue;
	}

	public String getTitle() {
		return title;
	}
}
