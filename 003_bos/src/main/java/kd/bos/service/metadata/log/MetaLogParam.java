package kd.bos.service.metadata.log;

/**
 * What one metadata version log entry is made of: the metadata, the operation and its log id, the
 * metadata's version, app and deploy data.
 */
class MetaLogParam {

	private final String metaId;
	private final String metaNumber;
	private final int type;
	private final long logId;
	private final int metaType;
	private long version;
	private String data;
	private String bizAppId;

	MetaLogParam(String metaId, String metaNumber, int type, long logId, int metaType) {
		this.metaId = metaId;
		this.metaNumber = metaNumber;
		this.type = type;
		this.logId = logId;
		this.metaType = metaType;
	}

	String getMetaId() {
		return metaId;
	}

	String getMetaNumber() {
		return metaNumber;
	}

	int getType() {
		return type;
	}

	long getLogId() {
		return logId;
	}

	int getMetaType() {
		return metaType;
	}

	long getVersion() {
		return version;
	}

	void setVersion(long version) {
		this.version = version;
	}

	String getData() {
		return data;
	}

	void setData(String data) {
		this.data = data;
	}

	String getBizAppId() {
		return bizAppId;
	}

	void setBizAppId(String bizAppId) {
		this.bizAppId = bizAppId;
	}
}
