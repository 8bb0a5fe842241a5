// Stand-in for the platform's operation log service: writes each entry to the application log ("operationlog"), and an entry of a bill's change (its modifybillid set) to the audit log t_bas_aduitlog, which bos_aduit_log_view reads.
package kd.bos.log.api;

import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class LogServiceImpl implements ILogService {

	private static final Log log = LogFactory.getLog("operationlog");

	@Override
	public void addLog(AppLogInfo info) {
		log.info(String.valueOf(info));
		if (info.getModifyBillID() != null) {
			DB.execute(DBRoute.log, "INSERT INTO t_bas_aduitlog (fid, fuserid, fbizappid, fbizobj, forgid, foptime, fclienttype, fclientip, "
					+ "fopname, fopdescription, fbillno, fmodifybillid, fmodifyfields, fmodifycontent, fmodifycontent_tag) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					info.getValues(DB.genGlobalLongId()));
		}
	}

	@Override
	public void addBatchLog(List<AppLogInfo> infos) {
		for (AppLogInfo info : infos) {
			addLog(info);
		}
	}
}
