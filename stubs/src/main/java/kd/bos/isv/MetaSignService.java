// Stand-in for the platform's MetaSignService: keeps the developer sign of each form number in T_BAS_METASIGN (FNUMBER, FISVSIGN) of an app group.
package kd.bos.isv;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.gray.AppGroupUtils;

public class MetaSignService {

	private String appGroup;

	public void setAppGroup(String appGroup) {
		this.appGroup = appGroup;
	}

	/** Replaces the sign kept for the number. */
	public void insertSign(String number, String isvSign) {
		String table = AppGroupUtils.getAppGroupTableName(appGroup, "T_BAS_METASIGN");
		DB.execute(DBRoute.meta, "delete from " + table + " where FNUMBER = ?", new Object[] { number });
		DB.execute(DBRoute.meta, "insert into " + table + " (FNUMBER, FISVSIGN) values (?, ?)", new Object[] { number, isvSign });
	}
}
