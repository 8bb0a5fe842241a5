package kd.bos.service.operation;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * The big-data executer (bos_bigdataopexecuter), which EntityOperateService.showBigDataProgressForm opens instead of
 * running an operation on many bills: it shows the operation, its entity and the bills' ids, runs the operation on
 * them with the operation's options and shows its result.
 */
public class BigDataOpExecuterPlugin extends AbstractFormPlugin {

	@Override
	public void afterCreateNewData(EventObject e) {
		FormShowParameter parameter = getView().getFormShowParameter();
		for (String key : new String[] { "entitynumber", "opkey", "pkids" }) {
			getModel().setValue(key, parameter.getCustomParam(key));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void afterBindData(EventObject e) {
		FormShowParameter parameter = getView().getFormShowParameter();
		String entityNumber = parameter.getCustomParam("entitynumber");
		String opKey = parameter.getCustomParam("opkey");
		String pkIds = parameter.getCustomParam("pkids");
		if (StringUtils.isBlank(pkIds)) {
			return;
		}
		OperateOption option = OperateOption.create();
		String variables = parameter.getCustomParam("operateoption");
		if (StringUtils.isNotBlank(variables)) {
			option.setVariables(SerializationUtils.fromJsonString(variables, Map.class));
		}
		getView().showOperationResult(OperationServiceHelper.executeOperate(opKey, entityNumber, pkIds.split(","), option));
	}
}
