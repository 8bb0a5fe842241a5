// Stand-in for the platform's FuncSettingHelper: opens the dialog that builds a function call of a formula from the functions and the fields at hand.
package kd.bos.form.func;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.function.FunctionTypes;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class FuncSettingHelper {

	/**
	 * Shows the function dialog (form "bos_funcsetting") as a modal window; the function call it
	 * builds comes back as text through the close callback.
	 */
	public static void show(FunctionTypes functionTypes, List<Map<String, Object>> entityItems, TreeNode fieldTree,
			String funcSetting, IFormView view, CloseCallBack closeCallBack) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_funcsetting");
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setCustomParam("functiontypes", functionTypes.getFunctionTypes());
		parameter.setCustomParam("context", entityItems);
		parameter.setCustomParam("fieldtree", SerializationUtils.toJsonString(fieldTree));
		parameter.setCustomParam("value", funcSetting);
		parameter.setCloseCallBack(closeCallBack);
		view.showForm(parameter);
	}
}
