/*
 * For each rule being enabled, reads its source and target bill numbers from the write-back rule
 * table. It then looks up each number by FNUMBER in the entity design table. Every missing bill
 * adds its own error, so a rule whose two bills are both gone gets two errors.
 */
package kd.bos.metadata.botp;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.metadata.entity.DesignEntityMeta;

/**
 * Refuses to enable a write-back rule whose source or target bill no longer exists.
 */
public class RuleEnableChecker extends AbstractValidator {

	@Override
	public void validate() {
		String ruleTable = OrmUtils.getDataEntityType(DesignWriteBackRuleMeta.class).getAlias();
		String entityTable = OrmUtils.getDataEntityType(DesignEntityMeta.class).getAlias();
		for (ExtendedDataEntity dataEntity : getDataEntities()) {
			Object ruleId = dataEntity.getDataEntity().getPkValue();
			// The lambda turns the first row into a two-element array, source number then target
			// number, or returns null when no row has that id.
			String[] numbers = DB.query(DBRoute.meta,
					"select FSOURCEENTITYNUMBER, FTARGETENTITYNUMBER from " + ruleTable + " where FID = ?",
					new Object[] { ruleId }, rs -> rs.next() ? new String[] { rs.getString(1), rs.getString(2) } : null);
			// A rule with no stored row is skipped without an error.
			if (numbers == null) {
				continue;
			}
			for (String number : numbers) {
				boolean exists = DB.query(DBRoute.meta, "select FID from " + entityTable + " where FNUMBER = ?",
						new Object[] { number }, rs -> rs.next());
				if (!exists) {
					addErrorMessage(dataEntity, String.format(ResManager.loadKDString("反写规则引用的单据%s不存在，不能启用。",
							"RuleEnableChecker_0", "bos-metadata", new Object[0]), number));
				}
			}
		}
	}
}
