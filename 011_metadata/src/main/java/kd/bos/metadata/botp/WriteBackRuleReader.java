package kd.bos.metadata.botp;

import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.metadata.dao.MetadataReader;

/**
 * Reads write-back rules, from the current app group's tables first and from the default tables
 * when a gray group has none.
 */
public class WriteBackRuleReader {

	public WriteBackRuleMetadata loadMeta(String id, boolean runtime) {
		return loadMeta(id, runtime, false);
	}

	/**
	 * The rule of that id; as the base of an extension (isBaseMeta), its items are read as
	 * inherited.
	 */
	public WriteBackRuleMetadata loadMeta(String id, boolean runtime, boolean isBaseMeta) {
		MetadataReader reader = new MetadataReader();
		reader.setColloctionIgnorePKValue(true);
		reader.setAppGroup(AppGroupUtils.getCurrentAppGroup());
		WriteBackRuleMetadata meta = (WriteBackRuleMetadata) reader.readMeta(id,
				OrmUtils.getDataEntityType(DesignWriteBackRuleMeta.class), runtime, isBaseMeta);
		if (meta == null && AppGroupUtils.isGrayGroup()) {
			reader = new MetadataReader();
			reader.setColloctionIgnorePKValue(true);
			meta = (WriteBackRuleMetadata) reader.readMeta(id, OrmUtils.getDataEntityType(DesignWriteBackRuleMeta.class),
					runtime, isBaseMeta);
		}
		return meta;
	}

	/**
	 * Whether some rule extends the rule of that id.
	 */
	public boolean hadExtRules(String ruleId) {
		String table = AppGroupUtils.getCurrentAppGroupTableName(
				OrmUtils.getDataEntityType(DesignWriteBackRuleMeta.class).getAlias());
		return DB.query(DBRoute.meta, "select FID from " + table + " where FMASTERID = ? and FTYPE = ?",
				new Object[] { ruleId, "2" }, rs -> rs.next());
	}
}
