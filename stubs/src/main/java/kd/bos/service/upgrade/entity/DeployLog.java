// Stand-in for the platform's DeployLog: the log of a deploy task, one line a message in T_LOG_DEPLOY (read back by the deploy service's getLogs), and in the service log.
package kd.bos.service.upgrade.entity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class DeployLog {

	private static final Log log = LogFactory.getLog(DeployLog.class);

	private static volatile boolean tableChecked;

	private DeployLog() {
	}

	public static void info(long pkgId, String ver, DeployCategory category, String msg) {
		log.info(text(pkgId, ver, category, msg));
		write(pkgId, ver, category, "INFO", msg);
	}

	public static void warn(long pkgId, String ver, DeployCategory category, String msg) {
		log.warn(text(pkgId, ver, category, msg));
		write(pkgId, ver, category, "WARN", msg);
	}

	public static void error(long pkgId, String ver, DeployCategory category, String msg, Throwable e) {
		log.error(text(pkgId, ver, category, msg), e);
		write(pkgId, ver, category, "ERROR", e == null ? msg : msg + System.lineSeparator() + getExceptionStackTraceMessage(e));
	}

	public static String getExceptionStackTraceMessage(Throwable e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		return trace.toString();
	}

	private static String text(long pkgId, String ver, DeployCategory category, String msg) {
		return "deploy " + pkgId + " " + ver + " [" + category + "] " + msg;
	}

	private static void write(long pkgId, String ver, DeployCategory category, String level, String msg) {
		if (!tableChecked) {
			synchronized (DeployLog.class) {
				if (!DB.exitsTable(DBRoute.log, "T_LOG_DEPLOY")) {
					DB.execute(DBRoute.log, "CREATE TABLE T_LOG_DEPLOY (FID BIGINT PRIMARY KEY, FPACKAGEID BIGINT, "
							+ "FVER VARCHAR(50), FCATEGORY VARCHAR(20), FLEVEL VARCHAR(10), FCONTENT CLOB, FDATETIME TIMESTAMP)");
				}
				tableChecked = true;
			}
		}
		DB.execute(DBRoute.log, "INSERT INTO T_LOG_DEPLOY (FID, FPACKAGEID, FVER, FCATEGORY, FLEVEL, FCONTENT, FDATETIME) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?)",
				new Object[] { DB.genGlobalLongId(), pkgId, ver, String.valueOf(category), level, msg, new Date() });
	}
}
