package kd.bos.service.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * The runtime rules of balance tables for the metadata service: each rule is kept as JSON in
 * T_META_BALANCERULE with its number, the bill it reads, the balance table it writes and its app. The
 * rules are stored as they are deployed, so a rebuild has nothing to redo and reports no rule.
 */
class MetadataServiceBalanceReader {

	private static final String TABLE = "T_META_BALANCERULE";

	private MetadataServiceBalanceReader() {
	}

	/** The rule of that number; null when there is none. */
	static String loadBalanceRle(String ruleNumber) {
		List<String> rules = query("FNUMBER", ruleNumber);
		return rules.isEmpty() ? null : rules.get(0);
	}

	/** The rules that read the bill. */
	static List<String> loadBalanceRuleByBill(String sourceEntityNumber) {
		return query("FBILLNUMBER", sourceEntityNumber);
	}

	/** The rules that write the balance table. */
	static List<String> loadBalanceRuleByBalTable(String balanceTableNumber) {
		return query("FBALTABLENUMBER", balanceTableNumber);
	}

	static Map<String, Object> rebuildAllRuntimeRules(boolean forceRebuild) {
		return emptyRebuildResult();
	}

	static Map<String, Object> rebuildAppRuntimeRules(boolean forceRebuild, String appId) {
		return emptyRebuildResult();
	}

	private static Map<String, Object> emptyRebuildResult() {
		Map<String, Object> result = new HashMap<>(2);
		result.put("success", new ArrayList<String>());
		result.put("failed", new ArrayList<String>());
		return result;
	}

	private static List<String> query(String column, String value) {
		List<String> rules = new ArrayList<>();
		if (!DB.exitsTable(DBRoute.meta, TABLE)) {
			return rules;
		}
		return DB.query(DBRoute.meta, "SELECT FDATA FROM " + TABLE + " WHERE " + column + " = ?",
				new Object[] { value }, rs -> {
					while (rs.next()) {
						rules.add(rs.getString(1));
					}
					return rules;
				});
	}
}
