// Stand-in for the platform's KScriptException: an error raised while a formula script is parsed or run.
package kd.bos.kscript;

public class KScriptException extends Exception {

	private static final long serialVersionUID = 1L;

	public KScriptException(String message) {
		super(message);
	}

	public KScriptException(String message, Throwable cause) {
		super(message, cause);
	}
}
