// Stand-in for the platform's Close: closes the view the operation runs on.
package kd.bos.form.operate.formop;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.DefaultDynamicFormOperate;

public class Close extends DefaultDynamicFormOperate {

	@Override
	protected OperationResult invokeOperation() {
		getView().close();
		return new OperationResult();
	}
}
