// Stand-in for the platform's ErrorPageFactory: the form that shows an error page; every code is shown by the error form "bos_error".
package kd.bos.form.error;

import kd.bos.exception.ErrorPageCode;

public class ErrorPageFactory {

	private static final String ERROR_FORM = "bos_error";

	private ErrorPageFactory() {
	}

	public static String get(ErrorPageCode code) {
		return ERROR_FORM;
	}
}
