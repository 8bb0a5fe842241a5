// Stand-in for the platform's LogFactory: hands out Log objects that write through slf4j.
package kd.bos.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps each slf4j logger in a Log; formatting methods fill the pattern only when that level is
 * enabled: slf4j's {} rules if it has {} or no arguments, else String.format, keeping the raw
 * pattern if that fails.
 */
public class LogFactory {

	private LogFactory() {
	}

	public static Log getLog(Class<?> clazz) {
		return new Slf4jLog(LoggerFactory.getLogger(clazz));
	}

	public static Log getLog(String name) {
		return new Slf4jLog(LoggerFactory.getLogger(name));
	}

	/** Fills a message pattern: "{}" places as slf4j does, else "%s" places as String.format does. */
	private static String format(String format, Object... args) {
		if (format == null || args == null || args.length == 0 || format.contains("{}")) {
			return org.slf4j.helpers.MessageFormatter.arrayFormat(format, args).getMessage();
		}
		try {
			return String.format(format, args);
		} catch (java.util.IllegalFormatException e) {
			return format;
		}
	}

	private static class Slf4jLog implements Log {

		private final Logger logger;

		Slf4jLog(Logger logger) {
			this.logger = logger;
		}

		@Override
		public boolean isInfoEnabled() {
			return logger.isInfoEnabled();
		}

		@Override
		public boolean isErrorEnabled() {
			return logger.isErrorEnabled();
		}

		@Override
		public void debug(String msg) {
			logger.debug(msg);
		}

		@Override
		public void debug(String format, Object... args) {
			if (logger.isDebugEnabled()) {
				logger.debug(format(format, args));
			}
		}

		@Override
		public void info(String msg) {
			logger.info(msg);
		}

		@Override
		public void info(String format, Object... args) {
			if (logger.isInfoEnabled()) {
				logger.info(format(format, args));
			}
		}

		@Override
		public void warn(String msg) {
			logger.warn(msg);
		}

		@Override
		public void warn(String format, Object... args) {
			if (logger.isWarnEnabled()) {
				logger.warn(format(format, args));
			}
		}

		@Override
		public void warn(String msg, Throwable t) {
			logger.warn(msg, t);
		}

		@Override
		public void warn(Throwable t) {
			logger.warn(String.valueOf(t.getMessage()), t);
		}

		@Override
		public void error(String msg) {
			logger.error(msg);
		}

		@Override
		public void error(String format, Object... args) {
			if (logger.isErrorEnabled()) {
				logger.error(format(format, args));
			}
		}

		@Override
		public void error(String msg, Throwable t) {
			logger.error(msg, t);
		}

		@Override
		public void error(Throwable t) {
			logger.error(String.valueOf(t.getMessage()), t);
		}
	}
}
