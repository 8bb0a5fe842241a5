// Stand-in for the platform's UpGradeScript: brings the deploy tables to their present form (the release time column of T_BAS_DEPLOYINFO).
package kd.bos.service.upgrade.entity;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class UpGradeScript {

	private UpGradeScript() {
	}

	public static void executeScript() {
		if (DB.exitsTable(DBRoute.meta, "T_BAS_DEPLOYINFO")
				&& !DB.getColumnNames(DBRoute.meta, "T_BAS_DEPLOYINFO").contains("FRELEASETIME")) {
			DB.execute(DBRoute.meta, "ALTER TABLE T_BAS_DEPLOYINFO ADD FRELEASETIME TIMESTAMP");
		}
	}
}
