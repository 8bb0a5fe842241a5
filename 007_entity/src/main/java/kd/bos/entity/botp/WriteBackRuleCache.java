package kd.bos.entity.botp;

import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;

/**
 * Reads write-back rules through the metadata service, which hands them serialized as JSON.
 */
public class WriteBackRuleCache {

	private WriteBackRuleCache() {
	}

	/**
	 * The rule as it is read at run time (its JSON), for the debug service; cacheType is accepted for
	 * the service's signature, rules being read afresh each time.
	 */
	public static String loadDebugRule(String ruleId, String cacheType) {
		MetadataService service = ServiceFactory.getService(MetadataService.class);
		String ruleStr = service.loadWriteBackRule(ruleId);
		return ruleStr == null ? "" : ruleStr;
	}
}
