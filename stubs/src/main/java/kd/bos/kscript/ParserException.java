// Stand-in for the platform's ParserException: a formula script whose text does not parse.
package kd.bos.kscript;

public class ParserException extends KScriptException {

	private static final long serialVersionUID = 1L;

	public ParserException(String message) {
		super(message);
	}
}
