// Stand-in for the platform's DeployScriptInfo: a script or data file of an app run by a deploy, recorded in T_BAS_DEPLOYINFODETAIL once it ran, so a later deploy skips it.
package kd.bos.service.upgrade.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

@DataEntityTypeAttribute(name = "DeployScriptInfo", tableName = "T_BAS_DEPLOYINFODETAIL", dbRouteKey = "sys.meta")
public class DeployScriptInfo {

	private static final String TABLE = "T_BAS_DEPLOYINFODETAIL";

	private long id;
	private long entryId;
	private String appId;
	private String ver;
	private String fileName;
	private Date execTime;
	private SqlScript sqlScript;
	private boolean bigTable;
	private boolean finished;

	/** Creates the record table when it is missing; true when it was created. */
	public static boolean checkCreateTable() {
		if (DB.exitsTable(DBRoute.meta, TABLE)) {
			return false;
		}
		DB.execute(DBRoute.meta, "CREATE TABLE " + TABLE + " (FID BIGINT PRIMARY KEY, FENTRYID BIGINT, "
				+ "FAPPID VARCHAR(100), FVER VARCHAR(50), FFILENAME VARCHAR(500), FEXECTIME TIMESTAMP)");
		return true;
	}

	/** Whether the record table holds no record yet. */
	public static boolean checkTableCount() {
		return DB.query(DBRoute.meta, "SELECT COUNT(*) FROM " + TABLE, rs -> rs.next() && rs.getLong(1) == 0);
	}

	/** The names of the files of the app's version that ran already. */
	public static List<String> existScript(DeployAppInfo appInfo) {
		return DB.query(DBRoute.meta, "SELECT FFILENAME FROM " + TABLE + " WHERE FAPPID = ? AND FVER = ?",
				new Object[] { appInfo.getName(), appInfo.getVer() }, rs -> {
					List<String> names = new ArrayList<>();
					while (rs.next()) {
						names.add(rs.getString(1));
					}
					return names;
				});
	}

	@SimplePropertyAttribute(alias = "FID", isPrimaryKey = true)
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/** The id of the app entry of the deploy. */
	@SimplePropertyAttribute(alias = "FENTRYID")
	public long getEntryId() {
		return entryId;
	}

	public void setEntryId(long entryId) {
		this.entryId = entryId;
	}

	@SimplePropertyAttribute(alias = "FAPPID")
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	@SimplePropertyAttribute(alias = "FVER")
	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	@SimplePropertyAttribute(alias = "FFILENAME")
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@SimplePropertyAttribute(alias = "FEXECTIME")
	public Date getExecTime() {
		return execTime;
	}

	public void setExecTime(Date execTime) {
		this.execTime = execTime;
	}

	public SqlScript getSqlScript() {
		return sqlScript;
	}

	public void setSqlScript(SqlScript sqlScript) {
		this.sqlScript = sqlScript;
	}

	/** Whether the script belongs to the big-table pack. */
	public boolean isBigTable() {
		return bigTable;
	}

	public void setBigTable(boolean bigTable) {
		this.bigTable = bigTable;
	}

	/** Marks the script as run, for the progress of its app. */
	public void finish() {
		finished = true;
	}

	public boolean isFinished() {
		return finished;
	}
}
