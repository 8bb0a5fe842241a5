/*
 * Stops an operation with a fatal error for records that were loaded from the database but whose
 * IDs no longer exist in the entity's table. It collects the IDs of those records, queries which
 * IDs still exist, and removes each one found. Every record left over gets the fatal error.
 */
package kd.bos.service.operation.validate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * 数据在数据库不存在校验器
 *
 */
public class BillExistsValidator extends AbstractValidator {

	@Override
	public void validate() {
		Map<Object, ExtendedDataEntity> objMap = new HashMap<>();
		for (ExtendedDataEntity dataObj : dataEntities) {
			Object idValue = dataObj.getBillPkId();
			// Records not loaded from the database are new, so there is nothing to have been
			// deleted and they are skipped.
			if (dataObj.getDataEntity().getDataEntityState().getFromDatabase()) {
				objMap.put(idValue, dataObj);
			}
		}
		if (objMap.isEmpty()) {
			return;
		}
		QFilter qFilter = new QFilter("id", "in", objMap.keySet().toArray());
		// 移除数据库中仍存在的数据，剩下的即为已被删除的数据
		try (DataSet ds = ORM.create().queryDataSet(this.getClass().getSimpleName(),
				getValidateContext().getEntityNumber(), "id", new QFilter[] { qFilter })) {
			while (ds.hasNext()) {
				Row row = ds.next();
				Object id = row.get("id");
				objMap.remove(id);
			}
		}

		String errMsg = ResManager.loadKDString("数据已不存在，可能被其他人删除了", "EntityOperateService_4",
				"bos-mservice-operation", new Object[0]);
		// Every ID the query did not return belongs to a record missing from the database, and a
		// fatal error stops further processing for it.
		for (Map.Entry<Object, ExtendedDataEntity> entry : objMap.entrySet()) {
			// 添加致命错误信息，无法继续往下执行
			this.addFatalErrorMessage(entry.getValue(), errMsg);
		}

	}

}
