// Stand-in for the platform's ORMDesignException: a design fault in the data model, such as a field that does not exist.
package kd.bos.dataentity.exception;

public class ORMDesignException extends OrmException {
	private static final long serialVersionUID = 1L;

	public ORMDesignException(String code, String message) {
		super(code, message);
	}

	public ORMDesignException(String code, String message, Throwable cause) {
		super(code, message, cause);
	}
}
