// Stand-in for the platform's ParameterModel: the data model of a parameter page, which knows the form and bill type its parameters are saved for; a form published in the parameter console opens with its saved system parameters.
package kd.bos.mvc.parameter;

import java.util.Map;
import java.util.function.Supplier;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.param.ParamPublishObject;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.param.ParameterReader;
import kd.bos.servicehelper.user.UserServiceHelper;

public class ParameterModel extends FormDataModel {

	private String bindFormId;

	private Long bindBillTypeId;

	public ParameterModel(String entityName, String pageId, Map<Class<?>, Object> services) {
		super(entityName, pageId, services);
	}

	public String getBindFormId() {
		return bindFormId;
	}

	public void setBindFormId(String bindFormId) {
		this.bindFormId = bindFormId;
	}

	public Long getBindBillTypeId() {
		return bindBillTypeId;
	}

	public void setBindBillTypeId(Long bindBillTypeId) {
		this.bindBillTypeId = bindBillTypeId;
	}

	/** The public parameters, or an app's for the root organisation (as its readers ask), as saved. */
	@Override
	public Object createNewData(Object newObject, Supplier<OperationResult> initializer) {
		ParamPublishObject console = ParameterReader.getParameterObjByFormId(getDataEntityType().getName());
		if (newObject == null && console != null) {
			newObject = StringUtils.isBlank(console.getAppId()) ? ParameterReader.getPublicParameter()
					: ParameterReader.getSystemParameter(console.getCloudId(), console.getAppId(),
							ParameterReader.getOrgViewType(console.getAppId()), UserServiceHelper.ROOT_ORG_ID, 0L);
		}
		return super.createNewData(newObject, initializer);
	}
}
