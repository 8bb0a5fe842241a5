package kd.bos.entity.operate;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.FormOperate;

/**
 * 空操作：只经过表单操作的公共处理（操作前后事件），自身不做任何事，供插件在操作事件中自行处理；
 * on a list it succeeds for the selected rows, whose keys its result hands to the plug-ins.
 */
public class Donothing extends FormOperate {

	@Override
	protected OperationResult invokeOperation() {
		OperationResult result = super.invokeOperation();
		if (getListSelectedData() != null) {
			for (ListSelectedRow row : getListSelectedData()) {
				result.getSuccessPkIds().add(row.getPrimaryKeyValue());
			}
		}
		return result;
	}
}
