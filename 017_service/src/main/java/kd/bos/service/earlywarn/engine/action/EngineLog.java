package kd.bos.service.earlywarn.engine.action;

import java.util.ArrayList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * The log of one run of an early warning schedule: the lines its steps write, each under the step's tag.
 */
public class EngineLog {

	private static final Log log = LogFactory.getLog(EngineLog.class);

	private final List<String> lines = new ArrayList<>();

	public void logBatch(String tag, String message) {
		String line = String.format("[%s] %s", tag, message);
		lines.add(line);
		log.info(line);
	}

	public List<String> getLines() {
		return lines;
	}
}
