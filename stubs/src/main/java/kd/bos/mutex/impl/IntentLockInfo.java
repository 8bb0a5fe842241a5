// Stand-in for the platform's IntentLockInfo: an intent lock held on a data object, with its key and time.
package kd.bos.mutex.impl;

public class IntentLockInfo {

	private final String entityKey;
	private final String dataObjId;
	private final String timestamp;
	private final String intentKey;

	public IntentLockInfo(String entityKey, String dataObjId, String timestamp, String intentKey) {
		this.entityKey = entityKey;
		this.dataObjId = dataObjId;
		this.timestamp = timestamp;
		this.intentKey = intentKey;
	}

	public String getEntityKey() {
		return entityKey;
	}

	public String getDataObjId() {
		return dataObjId;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getIntentKey() {
		return intentKey;
	}
}
