/*
 * Checks each write-back rule being deleted: if any row in the current app group's rule table
 * names it as master with type "2", the rule gets an error message and the others are still
 * checked.
 */
package kd.bos.metadata.botp;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.entity.validate.AbstractValidator;

/**
 * Refuses to delete a write-back rule that other rules extend: those must be deleted first.
 */
public class RuleDeleteChecker extends AbstractValidator {

	@Override
	public void validate() {
		// Reads the table of the app group this node runs in, not always the default group's.
		String table = AppGroupUtils.getCurrentAppGroupTableName(
				OrmUtils.getDataEntityType(DesignWriteBackRuleMeta.class).getAlias());
		for (ExtendedDataEntity dataEntity : getDataEntities()) {
			Object ruleId = dataEntity.getDataEntity().getPkValue();
			// Tests only whether a first row exists; the FID value is never read.
			boolean extended = DB.query(DBRoute.meta, "select FID from " + table + " where FMASTERID = ? and FTYPE = ?",
					new Object[] { ruleId, "2" }, rs -> rs.next());
			if (extended) {
				addErrorMessage(dataEntity, ResManager.loadKDString("当前反写规则已被扩展，请先删除其扩展规则。", "RuleDeleteChecker_0",
						"bos-metadata", new Object[0]));
			}
		}
	}
}
