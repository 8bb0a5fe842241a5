// Stand-in for the platform's KSQL ParserException: a text that does not parse.
package kd.bos.ksql.exception;

public class ParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParserException(String message) {
		super(message);
	}
}
