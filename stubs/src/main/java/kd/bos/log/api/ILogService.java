// Stand-in for the platform's ILogService: the operation log service.
package kd.bos.log.api;

import java.util.List;

public interface ILogService {

	void addLog(AppLogInfo info);

	void addBatchLog(List<AppLogInfo> infos);
}
