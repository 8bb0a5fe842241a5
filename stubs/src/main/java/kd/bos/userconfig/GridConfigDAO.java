// Stand-in for the platform's GridConfigDAO: keeps each user's column settings of a grid of a form in the embedded database.
package kd.bos.userconfig;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.GridConfigurationRow;

public class GridConfigDAO {

	private static final String TABLE = "t_bas_gridconfig";

	private static volatile boolean tableReady;

	/** The saved columns of the grid for the current user, in their saved order; empty when none. */
	public List<GridConfigurationRow> getGridConfig(String formId, String entryKey) {
		ensureTable();
		String json = DB.query(DBRoute.base, "SELECT fconfig FROM " + TABLE + " WHERE fuserid = ? AND fformid = ? AND fentrykey = ?",
				new Object[] { userId(), formId, entryKey }, rs -> rs.next() ? rs.getString(1) : null);
		List<GridConfigurationRow> rows = SerializationUtils.fromJsonStringToList(json, GridConfigurationRow.class);
		return rows == null ? new ArrayList<>() : new ArrayList<>(rows);
	}

	public void saveGridConfig(String formId, String entryKey, List<GridConfigurationRow> rows) {
		deleteGridConfig(formId, entryKey);
		DB.update(DBRoute.base, "INSERT INTO " + TABLE + " (fuserid, fformid, fentrykey, fconfig) VALUES (?, ?, ?, ?)",
				new Object[] { userId(), formId, entryKey, SerializationUtils.toJsonString(rows) });
	}

	public void deleteGridConfig(String formId, String entryKey) {
		ensureTable();
		DB.update(DBRoute.base, "DELETE FROM " + TABLE + " WHERE fuserid = ? AND fformid = ? AND fentrykey = ?",
				new Object[] { userId(), formId, entryKey });
	}

	private static String userId() {
		return RequestContext.get().getUserId();
	}

	private static void ensureTable() {
		if (!tableReady) {
			DB.execute(DBRoute.base, "CREATE TABLE IF NOT EXISTS " + TABLE
					+ " (fuserid VARCHAR(36), fformid VARCHAR(100), fentrykey VARCHAR(100), fconfig CLOB)");
			tableReady = true;
		}
	}
}
