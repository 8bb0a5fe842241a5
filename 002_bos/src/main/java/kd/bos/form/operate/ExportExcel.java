package kd.bos.form.operate;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.export.IExportExcelOperate;

/**
 * The export-to-Excel operation: has a view whose grid can be exported (a report) export it.
 */
public class ExportExcel extends DefaultDynamicFormOperate {

	@Override
	public boolean needSelectData() {
		return false;
	}

	@Override
	protected OperationResult invokeOperation() {
		if (getView() instanceof IExportExcelOperate) {
			((IExportExcelOperate) getView()).exportExcel();
		}
		return new OperationResult();
	}
}
