// Stand-in for the platform's WarnScheduleMetaServiceHelper: looks early warning schedules up in the metadata tables.
package kd.bos.servicehelper.earlywarn;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class WarnScheduleMetaServiceHelper {

	private WarnScheduleMetaServiceHelper() {
	}

	/** The id of the schedule with that number; null when there is none. */
	public static String getIdByNumber(String number) {
		return DB.query(DBRoute.meta, "select fid from t_warn_schedule where fnumber = ?", new Object[] { number },
				rs -> rs.next() ? rs.getString(1) : null);
	}
}
