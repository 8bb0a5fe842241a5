// Stand-in for the platform's ErrorPageCode: the error pages a form can be refused with, by HTTP status.
package kd.bos.exception;

public enum ErrorPageCode {

	ERROR_403(403);

	private final int code;

	ErrorPageCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
