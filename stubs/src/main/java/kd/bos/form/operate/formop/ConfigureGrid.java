// Stand-in for the platform's ConfigureGrid: opens the column settings of the operation's entry grid.
package kd.bos.form.operate.formop;

import java.util.ArrayList;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.operate.DefaultDynamicFormOperate;

public class ConfigureGrid extends DefaultDynamicFormOperate {

	@Override
	protected OperationResult invokeOperation() {
		EntryGrid grid = getView().getControl(getEntryKey());
		grid.listFieldsControl(new ArrayList<>());
		return new OperationResult();
	}
}
