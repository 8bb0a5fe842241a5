// Stand-in for the platform's ParameterSave: saves a parameter page's data as the system parameters of a form published in the parameter console (the public ones, or an app's for the root organisation), as the parameters of the bill type it is bound to, or else as the current user's options of the form it is bound to: the personal ones from that form's user-option form, list options from any other.
package kd.bos.form.operate.formop;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.param.ParamPublishObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.mvc.parameter.ParameterModel;
import kd.bos.param.ParameterReader;
import kd.bos.param.ParameterWriter;
import kd.bos.servicehelper.user.UserServiceHelper;

public class ParameterSave extends DefaultDynamicFormOperate {

	@Override
	protected OperationResult invokeOperation() {
		OperationResult result = new OperationResult();
		IDataModel model = getView().getModel();
		FormShowParameter showParameter = getView().getFormShowParameter();
		String bindFormId = (String) showParameter.getCustomParam("bindformid");
		Object billTypeId = showParameter.getCustomParam("bindbilltypeid");
		if (model instanceof ParameterModel && StringUtils.isNotBlank(((ParameterModel) model).getBindFormId())) {
			bindFormId = ((ParameterModel) model).getBindFormId();
			billTypeId = ((ParameterModel) model).getBindBillTypeId();
		}
		ParamPublishObject console = ParameterReader.getParameterObjByFormId(showParameter.getFormId());
		if (StringUtils.isBlank(bindFormId) && console == null) {
			result.setSuccess(false);
			getView().showTipNotification(ResManager.loadKDString("参数界面未绑定表单，无法保存。", "ParameterSave_0",
					"bos-form-core", new Object[0]));
			return result;
		}
		DynamicObject data = model.getDataEntity();
		DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(model.getDataEntityType());
		binder.setOnlyDbProperty(false);
		binder.setSerializeDefaultValue(true);
		String json = new DcJsonSerializer(binder).serializeToString(data, null);
		if (console != null) {
			ParameterWriter.saveSystemParameter(console.getCloudId(), console.getAppId(),
					ParameterReader.getOrgViewType(console.getAppId()), UserServiceHelper.ROOT_ORG_ID, 0L, json);
		} else if (billTypeId != null && Long.parseLong(billTypeId.toString()) != 0L) {
			ParameterWriter.saveBillTypeParameter(bindFormId, Long.parseLong(billTypeId.toString()), json);
		} else {
			// the bound form's own user-option form keeps the user's options of that form, any other its list options
			boolean listOption = !showParameter.getFormId()
					.equals(EntityMetadataCache.getDataEntityType(bindFormId).getUserOption());
			ParameterWriter.saveUserOptionParameter(Long.parseLong(RequestContext.get().getUserId()), bindFormId, null,
					json, listOption);
		}
		return result;
	}
}
