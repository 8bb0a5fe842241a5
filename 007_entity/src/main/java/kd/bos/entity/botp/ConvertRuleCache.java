package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;

/**
 * Reads conversion rules through the metadata service, which hands them serialized as JSON (the
 * rule's ORM type), and turns them back into rules.
 */
public class ConvertRuleCache {

	private ConvertRuleCache() {
	}

	/**
	 * The rule with the given id, or null when there is none.
	 */
	public static ConvertRuleElement loadRule(String ruleId) {
		return deserialize(getMetadataService().loadConvertRule(ruleId));
	}

	/**
	 * The rules from the source entity to the target entity, enabled or not.
	 */
	public static List<ConvertRuleElement> loadRules(String sourceEntityNumber, String targetEntityNumber) {
		List<String> ruleStrs = getMetadataService().loadConvertRules(sourceEntityNumber, targetEntityNumber);
		if (ruleStrs == null) {
			return new ArrayList<>();
		}
		List<ConvertRuleElement> rules = new ArrayList<>(ruleStrs.size());
		for (String ruleStr : ruleStrs) {
			ConvertRuleElement rule = deserialize(ruleStr);
			if (rule != null) {
				rules.add(rule);
			}
		}
		return rules;
	}

	/**
	 * The rules of each source and target pair, in the order of the pairs.
	 */
	public static Map<ConvertRuleKeyPair, List<ConvertRuleElement>> batchLoadRules(List<ConvertRuleKeyPair> keys) {
		Map<ConvertRuleKeyPair, List<ConvertRuleElement>> rules = new LinkedHashMap<>();
		for (ConvertRuleKeyPair key : keys) {
			if (!rules.containsKey(key)) {
				rules.put(key, loadRules(key.getSourceEntityNumber(), key.getTargetEntityNumber()));
			}
		}
		return rules;
	}

	/**
	 * The rule as it is read at run time (its JSON), for the debug service; cacheType is accepted for
	 * the service's signature, rules being read afresh each time.
	 */
	public static String loadDebugRule(String ruleId, String cacheType) {
		String ruleStr = getMetadataService().loadConvertRule(ruleId);
		return ruleStr == null ? "" : ruleStr;
	}

	private static ConvertRuleElement deserialize(String ruleStr) {
		if (StringUtils.isBlank(ruleStr)) {
			return null;
		}
		DcJsonSerializer serializer = new DcJsonSerializer(
				Collections.singletonList(OrmUtils.getDataEntityType(ConvertRuleElement.class)));
		return (ConvertRuleElement) serializer.deserializeFromString(ruleStr, null);
	}

	private static MetadataService getMetadataService() {
		return ServiceFactory.getService(MetadataService.class);
	}
}
