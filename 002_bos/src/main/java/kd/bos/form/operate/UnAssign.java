package kd.bos.form.operate;

import java.util.List;

import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
 * The unassign operation of a base data list: the selected rows are taken back from the
 * organisations the user picks.
 */
public class UnAssign extends Assign {

	@Override
	protected void handle(String entityId, List<Long> dataIds, List<Long> orgIds) {
		new BaseDataServiceHelper().batchUnAssign(entityId, dataIds.toArray(new Long[0]), orgIds.toArray(new Long[0]));
	}
}
