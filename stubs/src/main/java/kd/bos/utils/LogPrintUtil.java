// Stand-in for the platform's LogPrintUtil: writes security events and caught exceptions to the log.
package kd.bos.utils;

import kd.bos.log.api.AppLogInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class LogPrintUtil {

	private static final Log log = LogFactory.getLog("security");

	private LogPrintUtil() {
	}

	public static void writeLog(SecurityTypeEnum type, String message) {
		log.warn("[" + type + "] " + message);
	}

	public static void writeLog(SecurityTypeEnum type, AppLogInfo info) {
		log.warn("[" + type + "] " + info);
	}

	public static void printExceptionMessage(Throwable e, String message) {
		log.error(message, e);
	}
}
