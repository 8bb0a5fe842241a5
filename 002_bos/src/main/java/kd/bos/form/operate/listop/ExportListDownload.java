/*
 * Loads the bos_exportlog record of the list's focused row and passes that record's downloadurl to
 * the view's download. When there is no focused row, no record or no url, it marks the result
 * failed and shows a tip instead.
 */
package kd.bos.form.operate.listop;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.list.IListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The download operation of the export log list (bos_exportlog): downloads the file the focused
 * row's export made.
 */
public class ExportListDownload extends DefaultDynamicFormOperate {

	@Override
	protected OperationResult invokeOperation() {
		OperationResult result = new OperationResult();
		if (!(getView() instanceof IListView)) {
			return result;
		}
		ListSelectedRow row = ((IListView) getView()).getCurrentSelectedRowInfo();
		// The record is loaded only when a row is focused, so a missing row and a missing record
		// both leave exportLog null.
		DynamicObject exportLog = row == null ? null
				: BusinessDataServiceHelper.loadSingle(row.getPrimaryKeyValue(), "bos_exportlog");
		String url = exportLog == null ? null : exportLog.getString("downloadurl");
		// A blank url covers three cases: no focused row, no record loaded, and an empty or null
		// downloadurl.
		if (StringUtils.isBlank(url)) {
			result.setSuccess(false);
			getView().showTipNotification(ResManager.loadKDString("没有可下载的引出文件。", "ExportListDownload_0",
					"bos-form-business", new Object[0]));
			return result;
		}
		getView().download(url);
		return result;
	}
}
