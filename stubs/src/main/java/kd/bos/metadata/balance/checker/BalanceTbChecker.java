// Stand-in for the platform's BalanceTbChecker: checks the entity of a balance table before it is saved; what it finds is added to the entity's build errors.
package kd.bos.metadata.balance.checker;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.exception.ErrorInfo;

public class BalanceTbChecker {
	private static final String BOS_METADATA = "bos-metadata";

	private final EntityMetadata entityMetadata;

	public BalanceTbChecker(EntityMetadata entityMetadata) {
		this.entityMetadata = entityMetadata;
	}

	/** A balance table needs a table of its own and at least one number field to keep balances in. */
	public void checkMetadata() {
		if (StringUtils.isBlank(entityMetadata.getRootEntity().getTableName())) {
			addError("TableName", ResManager.loadKDString("余额表必须设置表名。", "BalanceTbChecker_0", BOS_METADATA));
		}
		for (EntityItem<?> item : entityMetadata.getItems()) {
			if (item instanceof DecimalField) {
				return;
			}
		}
		addError("Items", ResManager.loadKDString("余额表至少需要一个数值字段记录余额。", "BalanceTbChecker_1", BOS_METADATA));
	}

	private void addError(String propertyName, String message) {
		ErrorInfo info = new ErrorInfo(message);
		info.setItemId(entityMetadata.getRootEntity().getId());
		info.setPropertyName(propertyName);
		info.setType("entity");
		info.setLevel(2);
		entityMetadata.addError(info);
	}
}
