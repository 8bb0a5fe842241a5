package kd.bos.metadata.botp;

import java.util.Map;

import kd.bos.metadata.dao.MetaCacheUtils;
import kd.bos.metadata.dao.MetadataWriter;

/**
 * Saves write-back rules and drops the cached copies of changed rules.
 */
public class WriteBackRuleWriter {

	private WriteBackRuleWriter() {
	}

	/**
	 * Saves the rule (its design rows and its status); the result tells "success" and "message".
	 */
	public static Map<String, Object> save(WriteBackRuleMetadata ruleMetadata) {
		Map<String, Object> result = new MetadataWriter(ruleMetadata.getModelType()).save(ruleMetadata);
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
