/*
 * Maps a package step record to T_BAS_DEPLOYPACKAGE and can create that table itself. The DDL in
 * checkCreateTable declares exactly the eight columns that the getters' aliases name, with FID as
 * the key, so a column added to the bean must be added in both places.
 */
package kd.bos.service.upgrade;

import java.util.Date;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * The record of a package step (before or after a package), kept in T_BAS_DEPLOYPACKAGE: its result (1
 * succeeded, 0 failed) and what it reported.
 */
@DataEntityTypeAttribute(name = "DeployPackageInfo", tableName = "T_BAS_DEPLOYPACKAGE", dbRouteKey = "sys.meta")
public class DeployPackageInfo {

	private static final String TABLE = "T_BAS_DEPLOYPACKAGE";

	private long id;
	private String pkName;
	private int type;
	private String ver;
	private int result;
	private String isv;
	private String content;
	/**
	 * Set when the object is built, by either constructor, so a record stores its creation time
	 * unless setExecTime replaces it.
	 */
	private Date execTime = new Date();

	public DeployPackageInfo() {
	}

	/**
	 * Fills five fields; isv and content stay null and execTime keeps its creation value.
	 */
	public DeployPackageInfo(long id, String pkName, int type, String ver, int result) {
		this.id = id;
		this.pkName = pkName;
		this.type = type;
		this.ver = ver;
		this.result = result;
	}

	/** Creates the table of package steps when it is missing; true when it was created. */
	public static boolean checkCreateTable() {
		// Checks for the table first, so a repeat call does nothing and returns false; only the
		// call that issues CREATE TABLE returns true.
		if (DB.exitsTable(DBRoute.meta, TABLE)) {
			return false;
		}
		// FCONTENT is a CLOB, so the reported text is not held to a VARCHAR length.
		DB.execute(DBRoute.meta, "CREATE TABLE " + TABLE + " (FID BIGINT PRIMARY KEY, FPKNAME VARCHAR(200), "
				+ "FTYPE INT, FVER VARCHAR(50), FRESULT INT, FISV VARCHAR(100), FCONTENT CLOB, FEXECTIME TIMESTAMP)");
		return true;
	}

	@SimplePropertyAttribute(alias = "FID", isPrimaryKey = true)
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@SimplePropertyAttribute(alias = "FPKNAME")
	public String getPkName() {
		return pkName;
	}

	public void setPkName(String pkName) {
		this.pkName = pkName;
	}

	@SimplePropertyAttribute(alias = "FTYPE")
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@SimplePropertyAttribute(alias = "FVER")
	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	@SimplePropertyAttribute(alias = "FRESULT")
	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	@SimplePropertyAttribute(alias = "FISV")
	public String getIsv() {
		return isv;
	}

	public void setIsv(String isv) {
		this.isv = isv;
	}

	@SimplePropertyAttribute(alias = "FCONTENT")
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@SimplePropertyAttribute(alias = "FEXECTIME")
	public Date getExecTime() {
		return execTime;
	}

	public void setExecTime(Date execTime) {
		this.execTime = execTime;
	}
}
