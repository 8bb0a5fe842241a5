/*
 * Builds a primary-key snapshot for one data entity from its type's table alias and a one-element
 * array holding the entity's current key value.
 */
package kd.bos.data;

import kd.bos.dataentity.entity.PkSnapshot;
import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * 主键快照：记录数据包在主表中已有的主键，保存时据此按更新处理
 */
public class PkSnapshotFactory {

	private PkSnapshotFactory() {
	}

	public static PkSnapshot createDataEntitiesSnapshot(IDataEntityType dt, Object dataEntity) {
		return new PkSnapshot(dt.getAlias(), new Object[] { dt.getPrimaryKey().getValueFast(dataEntity) });
	}
}
