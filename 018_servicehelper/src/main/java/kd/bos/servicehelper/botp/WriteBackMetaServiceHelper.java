package kd.bos.servicehelper.botp;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.botp.WriteBackRuleElement;
import kd.bos.metadata.botp.WriteBackRuleMetadata;
import kd.bos.metadata.botp.WriteBackRuleReader;

/**
 * Reads the write-back rules of the business flow. Each version of a rule is kept as its rule
 * element (JSON) in table T_BOTP_WriteBackRuleVer, by version id, with the rule id and the target
 * bill; the current version of a rule is its highest.
 */
public class WriteBackMetaServiceHelper {

	private static final String TABLE = "T_BOTP_WriteBackRuleVer";

	private WriteBackMetaServiceHelper() {
	}

	/**
	 * The current version of the rule; the rule as saved while no version of it is kept; null when
	 * there is none.
	 */
	public static WriteBackRuleElement loadWriteBackRule(String ruleId) {
		Map<Long, WriteBackRuleElement> rules = query(
				"SELECT FVersionId, FData FROM " + TABLE + " WHERE FId = ? ORDER BY FVersionId DESC",
				new Object[] { ruleId });
		if (rules.isEmpty()) {
			WriteBackRuleMetadata meta = new WriteBackRuleReader().loadMeta(ruleId, true);
			return meta == null ? null : meta.getRuleElement();
		}
		return rules.values().iterator().next();
	}

	/**
	 * A version of a rule; null when there is none.
	 */
	public static WriteBackRuleElement loadWriteBackRuleVersion(Long versionId) {
		Map<Long, WriteBackRuleElement> rules = query("SELECT FVersionId, FData FROM " + TABLE + " WHERE FVersionId = ?",
				new Object[] { versionId });
		return rules.get(versionId);
	}

	/**
	 * The current version of each rule that writes back from the target bill, by version id: of the
	 * enabled rules only (status '1' in T_BOTP_WriteBackRule_S, which a disable sets to '2' and a
	 * delete removes).
	 */
	public static Map<Long, WriteBackRuleElement> loadWriteBackRules(String targetEntityNumber) {
		return query("SELECT v.FVersionId, v.FData FROM " + TABLE + " v WHERE v.FTargetEntity = ? AND v.FVersionId = "
				+ "(SELECT MAX(m.FVersionId) FROM " + TABLE + " m WHERE m.FId = v.FId) AND EXISTS (SELECT 1 FROM "
				+ "T_BOTP_WriteBackRule_S s WHERE s.FId = v.FId AND s.FCustStatus = ?)", new Object[] { targetEntityNumber, "1" });
	}

	private static Map<Long, WriteBackRuleElement> query(String sql, Object[] params) {
		Map<Long, WriteBackRuleElement> rules = new LinkedHashMap<>();
		if (!DB.exitsTable(DBRoute.meta, TABLE)) {
			return rules;
		}
		return DB.query(DBRoute.meta, sql, params, rs -> {
			while (rs.next()) {
				rules.put(rs.getLong(1), SerializationUtils.fromJsonString(rs.getString(2), WriteBackRuleElement.class));
			}
			return rules;
		});
	}
}
