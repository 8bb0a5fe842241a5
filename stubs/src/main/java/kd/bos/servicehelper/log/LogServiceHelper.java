// Stand-in for the platform's LogServiceHelper: writes an operation log entry through the log service.
package kd.bos.servicehelper.log;

import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.service.ServiceFactory;

public class LogServiceHelper {

	public static void addLog(AppLogInfo info) {
		ILogService logService = ServiceFactory.getService(ILogService.class);
		logService.addLog(info);
	}
}
