package kd.bos.form.operate;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.list.IListView;

/**
 * The filter operation of a list: queries the list again under its filters.
 */
public class Filter extends DefaultDynamicFormOperate {

	@Override
	public boolean needSelectData() {
		return false;
	}

	@Override
	protected OperationResult invokeOperation() {
		if (getView() instanceof IListView) {
			((IListView) getView()).refresh();
		}
		return new OperationResult();
	}
}
