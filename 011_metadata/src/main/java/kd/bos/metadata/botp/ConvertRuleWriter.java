package kd.bos.metadata.botp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.dao.MetaCacheUtils;
import kd.bos.metadata.dao.MetadataWriter;

/**
 * Saves and deletes conversion rules, keeps which rule is the default one of its source and target
 * bills, and drops the cached copies of changed rules.
 */
public class ConvertRuleWriter {

	private static final String STATUS_TABLE = "T_BOTP_CONVERTRULE_S";

	private ConvertRuleWriter() {
	}

	/**
	 * Saves the rule (its design rows and its status); the result tells "success" and "message".
	 */
	public static Map<String, Object> save(ConvertRuleMetadata ruleMetadata) {
		Map<String, Object> result = new MetadataWriter(ruleMetadata.getModelType()).save(ruleMetadata);
		MetaCacheUtils.removeDistributeCache(ruleMetadata.getId());
		return result;
	}

	/**
	 * Makes the rule the default one of its source and target bills when it is marked so: the
	 * other rules between them stop being the default.
	 */
	public static void saveDefaultStatus(ConvertRuleMetadata ruleMetadata) {
		if (!ruleMetadata.getRuleElement().isDefRule()) {
			DB.execute(DBRoute.meta, "update " + STATUS_TABLE + " set FISDEFAULT = ? where FID = ?",
					new Object[] { "0", ruleMetadata.getId() });
			return;
		}
		List<String> ids = new ConvertRuleReader().loadRuleIds(ruleMetadata.getRuleElement().getSourceEntityNumber(),
				ruleMetadata.getRuleElement().getTargetEntityNumber(), false);
		for (String id : ids) {
			DB.execute(DBRoute.meta, "update " + STATUS_TABLE + " set FISDEFAULT = ? where FID = ?",
					new Object[] { id.equals(ruleMetadata.getId()) ? "1" : "0", id });
		}
		MetaCacheUtils.removeDistributeCache(ids.toArray(new String[0]));
	}

	/**
	 * Deletes the rules of these ids; the result tells "success" and, on failure, "message".
	 */
	public static Map<String, Object> delete(String... ruleIds) {
		Map<String, Object> result = new HashMap<>(4);
		MetadataWriter writer = new MetadataWriter("ConvertRuleModel");
		for (String ruleId : ruleIds) {
			Map<String, Object> deleted = writer.delete(ruleId, OrmUtils.getDataEntityType(DesignConvertRuleMeta.class),
					OrmUtils.getDataEntityType(DesignConvertRuleMetaL.class));
			if (!Boolean.TRUE.equals(deleted.get("success"))) {
				return deleted;
			}
			DB.execute(DBRoute.meta, "delete from " + STATUS_TABLE + " where FID = ?", new Object[] { ruleId });
			MetaCacheUtils.removeDistributeCache(ruleId);
		}
		result.put("success", true);
		return result;
	}

	/**
	 * Deletes the rules between the source and target bills.
	 */
	public static Map<String, Object> delete(String sourceEntityNumber, String targetEntityNumber) {
		return delete(new ConvertRuleReader().loadRuleIds(sourceEntityNumber, targetEntityNumber, false).toArray(new String[0]));
	}
}
