/*
 * Maps one row of T_LOG_METAOPERATE on the log route to a bean, taking column names from the
 * getters' aliases. Its FID key is the value that every MetaLogData of the same operation stores
 * as logId.
 */
package kd.bos.service.metadata.log;

import java.util.Date;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * An operation on metadata that made a logged version: the developer (ISV), the operation type, the
 * database version, who did it and when. Its id is the log id shared with the operation log.
 */
@DataEntityTypeAttribute(name = "MetaOperateLog", tableName = "T_LOG_METAOPERATE", dbRouteKey = "log")
public class MetaOperateLog {

	private long id;
	private String isv;
	private int type;
	private String dbVersion;
	private long userId;
	private Date operateTime;

	public MetaOperateLog() {
	}

	/**
	 * Takes the fields in declared order. id and userId are both long, so swapping them still
	 * compiles and stores the user as the log key.
	 */
	public MetaOperateLog(long id, String isv, int type, String dbVersion, long userId, Date operateTime) {
		this.id = id;
		this.isv = isv;
		this.type = type;
		this.dbVersion = dbVersion;
		this.userId = userId;
		this.operateTime = operateTime;
	}

	@SimplePropertyAttribute(alias = "FID", isPrimaryKey = true)
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@SimplePropertyAttribute(alias = "FISV")
	public String getIsv() {
		return isv;
	}

	public void setIsv(String isv) {
		this.isv = isv;
	}

	@SimplePropertyAttribute(alias = "FTYPE")
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@SimplePropertyAttribute(alias = "FDBVERSION")
	public String getDbVersion() {
		return dbVersion;
	}

	public void setDbVersion(String dbVersion) {
		this.dbVersion = dbVersion;
	}

	@SimplePropertyAttribute(alias = "FUSERID")
	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	/**
	 * No default is set here, so operateTime stays null until the constructor or the setter gives
	 * it a value.
	 */
	@SimplePropertyAttribute(alias = "FOPERATETIME")
	public Date getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(Date operateTime) {
		this.operateTime = operateTime;
	}
}
