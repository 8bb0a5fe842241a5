// Stand-in for the platform's ImportEntry: asks the page for Excel workbooks to upload to the grid of the operation's entry, which reads their rows into the entry.
package kd.bos.form.operate.formop;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.upload.UploadOption;

public class ImportEntry extends DefaultDynamicFormOperate {

	@Override
	protected OperationResult invokeOperation() {
		UploadOption option = new UploadOption();
		option.setTitle(ResManager.loadKDString("引入分录", "ImportEntry_0", "bos-form-core", new Object[0]));
		option.setSuffix(".xlsx,.xls");
		getView().showUpload(option, getEntryKey());
		return new OperationResult();
	}
}
