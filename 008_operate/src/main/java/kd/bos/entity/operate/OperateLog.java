package kd.bos.entity.operate;

import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * The execution log of one operation: the methods it entered and left with their times, and what
 * it reports, written to the operation log when the bill's parameters turn it on. Important
 * messages and errors are always written.
 */
public class OperateLog {

	private static final Log log = LogFactory.getLog(OperateLog.class);

	private final boolean writeLog;
	private final Deque<String> methods = new ArrayDeque<>();
	private final Deque<Long> startTimes = new ArrayDeque<>();

	private OperateLog(boolean writeLog) {
		this.writeLog = writeLog;
	}

	/**
	 * A log that writes the operation's steps when writeLog is true.
	 */
	public static OperateLog get(boolean writeLog) {
		return new OperateLog(writeLog);
	}

	public boolean isWriteLog() {
		return writeLog;
	}

	public void beginMothed(String methodName, String message) {
		methods.push(methodName);
		startTimes.push(System.currentTimeMillis());
		if (writeLog) {
			log.info("begin " + methodName + (message == null ? "" : ": " + message));
		}
	}

	/**
	 * Leaves the method entered last with this name, and those entered after it.
	 */
	public void endMothed(String methodName, String message) {
		Long start = null;
		while (!methods.isEmpty()) {
			String name = methods.pop();
			start = startTimes.pop();
			if (name.equals(methodName)) {
				break;
			}
		}
		if (writeLog) {
			long cost = start == null ? 0 : System.currentTimeMillis() - start;
			log.info("end " + methodName + " (" + cost + " ms)" + (message == null ? "" : ": " + message));
		}
	}

	/**
	 * Forgets a method entered and not to be reported as left.
	 */
	public void removeMothed(String methodName) {
		if (!methods.isEmpty() && methods.peek().equals(methodName)) {
			methods.pop();
			startTimes.pop();
		}
	}

	public void info(String message) {
		if (writeLog) {
			log.info(message);
		}
	}

	/**
	 * Writes the data of a bill the operation works on.
	 */
	public void Info(DynamicObject dataEntity) {
		if (writeLog && dataEntity != null) {
			log.info(dataEntity.getDataEntityType().getName() + " " + dataEntity.getPkValue());
		}
	}

	public void important(String message) {
		log.info(message);
	}

	public void error(Throwable e) {
		log.error(e);
	}

	/**
	 * Writes how the operation ended.
	 */
	public void finish(String entityNumber, String operationKey, String serviceName, OperationResult result) {
		if (writeLog) {
			log.info(String.format("%s.%s (%s) finished: success = %s", entityNumber, operationKey, serviceName,
					result == null ? null : result.isSuccess()));
		}
	}
}
