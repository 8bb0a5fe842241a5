/*
 * Maps one row of T_LOG_METAVERSION on the log route to a bean. The DataEntityTypeAttribute names
 * the table, each getter's SimplePropertyAttribute names its column, and FENTRYID is the key. Many
 * rows can carry the same logId, which links them to the MetaOperateLog whose FID holds that
 * value.
 */
package kd.bos.service.metadata.log;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * One logged version of a metadata: its deploy data (XML), version and app, under the log id of the
 * operation that made it.
 */
@DataEntityTypeAttribute(name = "MetaLogData", tableName = "T_LOG_METAVERSION", dbRouteKey = "log")
public class MetaLogData {

	private long entryId;
	private long logId;
	private String metaId;
	private String metaNumber;
	private String data;
	private long version;
	private String bizAppId;
	private int status;

	/**
	 * Leaves every field at its default (0 or null), to be filled through the setters.
	 */
	public MetaLogData() {
	}

	/**
	 * Arguments go straight into the fields in this order. entryId and logId are both long, and
	 * four of the Strings sit side by side, so a swapped argument still compiles and lands in the
	 * wrong column.
	 */
	public MetaLogData(long entryId, long logId, String metaId, String metaNumber, String data, long version,
			String bizAppId, int status) {
		this.entryId = entryId;
		this.logId = logId;
		this.metaId = metaId;
		this.metaNumber = metaNumber;
		this.data = data;
		this.version = version;
		this.bizAppId = bizAppId;
		this.status = status;
	}

	@SimplePropertyAttribute(alias = "FENTRYID", isPrimaryKey = true)
	public long getEntryId() {
		return entryId;
	}

	public void setEntryId(long entryId) {
		this.entryId = entryId;
	}

	@SimplePropertyAttribute(alias = "FID")
	public long getLogId() {
		return logId;
	}

	public void setLogId(long logId) {
		this.logId = logId;
	}

	@SimplePropertyAttribute(alias = "FMETAID")
	public String getMetaId() {
		return metaId;
	}

	public void setMetaId(String metaId) {
		this.metaId = metaId;
	}

	@SimplePropertyAttribute(alias = "FNUMBER")
	public String getMetaNumber() {
		return metaNumber;
	}

	public void setMetaNumber(String metaNumber) {
		this.metaNumber = metaNumber;
	}

	@SimplePropertyAttribute(alias = "FDATA")
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	@SimplePropertyAttribute(alias = "FVERSION")
	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	@SimplePropertyAttribute(alias = "FBIZAPPID")
	public String getBizAppId() {
		return bizAppId;
	}

	public void setBizAppId(String bizAppId) {
		this.bizAppId = bizAppId;
	}

	@SimplePropertyAttribute(alias = "FSTATUS")
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
