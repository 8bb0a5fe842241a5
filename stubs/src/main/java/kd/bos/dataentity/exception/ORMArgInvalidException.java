// Stand-in for the platform's ORMArgInvalidException: an argument that does not fit the data model, such as a row of another type.
package kd.bos.dataentity.exception;

public class ORMArgInvalidException extends OrmException {
	private static final long serialVersionUID = 1L;

	public ORMArgInvalidException(String code, String message) {
		super(code, message);
	}

	public ORMArgInvalidException(String code, String message, Throwable cause) {
		super(code, message, cause);
	}
}
