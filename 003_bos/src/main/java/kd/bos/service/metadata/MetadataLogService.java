package kd.bos.service.metadata;

/**
 * The version log of metadata: each published or saved version of a form or rule, with the operation
 * that made it, and the cleaning of old versions.
 */
public interface MetadataLogService {

	void addMetaLog(String metaId, int type, long logId, int metaType);

	void addMetaLog(String metaId, String metaNumber, int type, long logId, int metaType);

	/** Logs the version the deploy XML data holds. */
	void addMetaLog(String metaId, String metaNumber, String data, int type, long logId, int metaType);

	/** Keeps the three newest versions of each metadata and drops operation logs left without versions. */
	void cleanLog();
}
