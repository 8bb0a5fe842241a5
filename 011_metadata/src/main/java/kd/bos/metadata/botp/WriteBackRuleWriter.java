package kd.bos.metadata.botp;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.dao.MetaCacheUtils;
import kd.bos.metadata.dao.MetadataWriter;

/**
 * Saves write-back rules, each save as a new version of the rule (the version that the write-back
 * runs), and drops the cached copies of changed rules.
 */
public class WriteBackRuleWriter {

	private static final String VERSION_TABLE = "T_BOTP_WRITEBACKRULEVER";

	private WriteBackRuleWriter() {
	}

	/**
	 * Saves the rule (its design rows, its status and a new version of it); the result tells
	 * "success" and "message".
	 */
	public static Map<String, Object> save(WriteBackRuleMetadata ruleMetadata) {
		Map<String, Object> result = new MetadataWriter(ruleMetadata.getModelType()).save(ruleMetadata);
		if (Boolean.TRUE.equals(result.get("success"))) {
			DB.execute(DBRoute.meta, "insert into " + VERSION_TABLE + " (FVERSIONID, FID, FTARGETENTITY, FDATA) values (?, ?, ?, ?)",
					new Object[] { DB.genLongId(VERSION_TABLE), ruleMetadata.getId(),
							ruleMetadata.getRuleElement().getTargetEntityNumber(),
							SerializationUtils.toJsonString(ruleMetadata.getRuleElement()) });
		}
		clearCache(ruleMetadata.getId());
		return result;
	}

	/**
	 * Drops the cached copies of the rules of these ids.
	 */
	public static void clearCache(String... ruleIds) {
		MetaCacheUtils.removeDistributeCache(ruleIds);
	}
}
