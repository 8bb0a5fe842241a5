package kd.bos.form.operate.listop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.list.IListView;

/**
 * The import operation of a list: opens, as a dialog, the import form (bos_import) for the list's
 * bill, with the import plug-ins and the enabled preset files of the operation's parameter; the
 * dialog hands the files it is given to the list's import.
 */
public class ImportData extends DefaultDynamicFormOperate {

	@Override
	public boolean needSelectData() {
		return false;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected OperationResult invokeOperation() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_import");
		parameter.setCustomParam("BillFormId", getView() instanceof IListView
				? ((IListView) getView()).getBillFormId() : getView().getFormShowParameter().getFormId());
		String plugins = (String) getParameter().get("plugins");
		if (StringUtils.isNotBlank(plugins)) {
			parameter.setCustomParam("plugins", SerializationUtils.fromJsonStringToList(plugins, Map.class));
		}
		Object files = getParameter().get("preInsFiles");
		if (files instanceof List) {
			List<Map<String, Object>> preInsFiles = new ArrayList<>();
			for (Map<String, Object> file : (List<Map<String, Object>>) files) {
				if (Boolean.TRUE.equals(file.get("enabled"))) {
					preInsFiles.add(Collections.singletonMap("url", file.get("preInsFile")));
				}
			}
			parameter.setCustomParam("PreInsFiles", preInsFiles);
		}
		return showDialog(parameter);
	}
}
