// Stand-in for the platform's UnmodifiableArchiveDataException: raised when data in an archive database is to be changed.
package kd.bos.db.archive;

public class UnmodifiableArchiveDataException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UnmodifiableArchiveDataException(String message) {
		super(message);
	}
}
