// Stand-in for the platform's Reset: puts new data, with its default values, in the page and shows it.
package kd.bos.form.operate.formop;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.DefaultDynamicFormOperate;

public class Reset extends DefaultDynamicFormOperate {

	@Override
	protected OperationResult invokeOperation() {
		getView().getModel().createNewData();
		getView().updateView();
		return new OperationResult();
	}
}
