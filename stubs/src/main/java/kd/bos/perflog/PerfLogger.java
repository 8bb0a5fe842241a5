// Stand-in for the platform's PerfLogger: records the cost of timed steps, written to the log.
package kd.bos.perflog;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class PerfLogger {

	private static final Log log = LogFactory.getLog(PerfLogger.class);

	private PerfLogger() {
	}

	public static void logCost(String name, long cost, Object extra) {
		log.debug("perf " + name + ": " + cost + " ms" + (extra == null ? "" : " " + extra));
	}
}
