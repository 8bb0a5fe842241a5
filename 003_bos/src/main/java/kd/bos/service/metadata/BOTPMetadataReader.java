package kd.bos.service.metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.WriteBackRuleElement;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.metadata.botp.ConvertRuleReader;
import kd.bos.metadata.botp.WriteBackRuleMetadata;
import kd.bos.metadata.botp.WriteBackRuleReader;
import kd.bos.metadata.dao.MetaCacheUtils;

/**
 * The runtime convert and write-back rules for the metadata service: each rule is read from its
 * design metadata and handed out serialized as JSON by DcJsonSerializer (the rule element's ORM
 * type); serialized rules are kept in the metadata cache under their rule id, which a save of the
 * rule clears, until then or until the rule caches are cleared.
 */
class BOTPMetadataReader {

	private static final String WRITEBACK_RULE_VERSION_TABLE = "T_BOTP_WriteBackRuleVer";

	/** Ids of the rules put in the metadata cache. */
	private static final Set<String> CONVERT_RULES = ConcurrentHashMap.newKeySet();
	private static final Set<String> WRITEBACK_RULES = ConcurrentHashMap.newKeySet();

	private BOTPMetadataReader() {
	}

	/** The convert rule of that id as JSON; null when there is none. */
	static String loadConvertRule(String ruleId) {
		String rule = MetaCacheUtils.getDistributeCache(ruleId, ruleId, RuntimeMetaType.Rule.getValue());
		if (rule == null) {
			ConvertRuleMetadata meta = new ConvertRuleReader().loadMeta(ruleId, true);
			if (meta == null || meta.getRuleElement() == null) {
				return null;
			}
			rule = serialize(meta.getRuleElement(), ConvertRuleElement.class);
			MetaCacheUtils.putDistributeCache(ruleId, ruleId, RuntimeMetaType.Rule.getValue(), rule);
			CONVERT_RULES.add(ruleId);
		}
		return rule;
	}

	static List<String> loadConvertRuleIds(String sourceEntityNumber, String targetEntityNumber) {
		return new ConvertRuleReader().loadRuleIds(sourceEntityNumber, targetEntityNumber, true);
	}

	/** The convert rules from the source to the target entity, as JSON. */
	static List<String> loadConvertRules(String sourceEntityNumber, String targetEntityNumber) {
		List<String> rules = new ArrayList<>();
		for (String ruleId : loadConvertRuleIds(sourceEntityNumber, targetEntityNumber)) {
			String rule = loadConvertRule(ruleId);
			if (rule != null) {
				rules.add(rule);
			}
		}
		return rules;
	}

	/** The write-back rule of that id as JSON; null when there is none. */
	static String loadWriteBackRule(String ruleId) {
		String rule = MetaCacheUtils.getDistributeCache(ruleId, ruleId, RuntimeMetaType.Rule.getValue());
		if (rule == null) {
			WriteBackRuleMetadata meta = new WriteBackRuleReader().loadMeta(ruleId, true);
			if (meta == null || meta.getRuleElement() == null) {
				return null;
			}
			rule = serialize(meta.getRuleElement(), WriteBackRuleElement.class);
			MetaCacheUtils.putDistributeCache(ruleId, ruleId, RuntimeMetaType.Rule.getValue(), rule);
			WRITEBACK_RULES.add(ruleId);
		}
		return rule;
	}

	/** The ids of the write-back rules of the target entity (extension rules left out). */
	static List<String> loadWriteBackRuleIds(String targetEntityNumber) {
		return DB.query(DBRoute.meta,
				"SELECT FID FROM T_BOTP_WRITEBACKRULE WHERE FTARGETENTITYNUMBER = ? AND FTYPE <> ?",
				new Object[] { targetEntityNumber, "2" }, rs -> {
					List<String> ids = new ArrayList<>();
					while (rs.next()) {
						ids.add(rs.getString(1));
					}
					return ids;
				});
	}

	static List<String> loadWriteBackRules(String targetEntityNumber) {
		List<String> rules = new ArrayList<>();
		for (String ruleId : loadWriteBackRuleIds(targetEntityNumber)) {
			String rule = loadWriteBackRule(ruleId);
			if (rule != null) {
				rules.add(rule);
			}
		}
		return rules;
	}

	/** A kept version of a write-back rule (its JSON); null when there is none. */
	static String loadWriteBackRuleVersion(long verId) {
		if (!DB.exitsTable(DBRoute.meta, WRITEBACK_RULE_VERSION_TABLE)) {
			return null;
		}
		return DB.query(DBRoute.meta,
				"SELECT FData FROM " + WRITEBACK_RULE_VERSION_TABLE + " WHERE FVersionId = ?",
				new Object[] { verId }, rs -> rs.next() ? rs.getString(1) : null);
	}

	static void clearAllConvertRuleCache() {
		clear(CONVERT_RULES);
	}

	static void clearAllWriteBackRuleCache() {
		clear(WRITEBACK_RULES);
	}

	private static void clear(Set<String> ruleIds) {
		MetaCacheUtils.removeDistributeCache(ruleIds.toArray(new String[0]));
		ruleIds.clear();
	}

	private static String serialize(Object rule, Class<?> ruleClass) {
		return new DcJsonSerializer(Collections.singletonList(OrmUtils.getDataEntityType(ruleClass)))
				.serializeToString(rule, null);
	}
}
