// Stand-in for the platform's Log: the logger the code writes to, backed by slf4j.
package kd.bos.logging;

public interface Log {

	boolean isInfoEnabled();

	boolean isErrorEnabled();

	void debug(String msg);

	void debug(String format, Object... args);

	void info(String msg);

	void info(String format, Object... args);

	void warn(String msg);

	void warn(String format, Object... args);

	void warn(String msg, Throwable t);

	void warn(Throwable t);

	void error(String msg);

	void error(String format, Object... args);

	void error(String msg, Throwable t);

	void error(Throwable t);
}
