// Stand-in for the platform's operation log service: writes each entry to the application log ("operationlog").
package kd.bos.log.api;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class LogServiceImpl implements ILogService {

	private static final Log log = LogFactory.getLog("operationlog");

	@Override
	public void addLog(AppLogInfo info) {
		log.info(String.valueOf(info));
	}

	@Override
	public void addBatchLog(List<AppLogInfo> infos) {
		for (AppLogInfo info : infos) {
			addLog(info);
		}
	}
}
