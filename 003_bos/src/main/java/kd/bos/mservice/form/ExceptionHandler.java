package kd.bos.mservice.form;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns an exception of a service call into the client action that shows it ("showErrMsg"): the
 * message as its title and, when the JVM runs with exception_showstacktrace=true, the stack trace as
 * its detail.
 */
public class ExceptionHandler {

	private ExceptionHandler() {
	}

	/** The action for the exception; key names what was being done (a form, method or step). */
	public static Map<String, Object> HandlerErr(Throwable ex, String key) {
		String message = ex.getMessage() == null ? ex.getClass().getName() : ex.getMessage();
		String info = message;
		if ("true".equals(System.getProperty("exception_showstacktrace"))) {
			StringWriter trace = new StringWriter();
			ex.printStackTrace(new PrintWriter(trace));
			info = trace.toString();
		}
		Map<String, Object> args = new HashMap<>(4);
		args.put("errorTitle", message);
		args.put("errorInfo", info);
		args.put("key", key);
		List<Object> paras = new ArrayList<>(1);
		paras.add(args);
		Map<String, Object> action = new HashMap<>(2);
		action.put("a", "showErrMsg");
		action.put("p", paras);
		return action;
	}
}
