// Stand-in for the platform's MainOrgExchanger: puts a new main org on a bill's model and reports whether it took.
package kd.bos.entity.property.org;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.validate.ErrorLevel;

public class MainOrgExchanger {

	private final IDataModel model;
	private final MainOrgProp mainOrgProp;
	private OperationResult exchangeResult;

	public MainOrgExchanger(IDataModel model, MainOrgProp mainOrgProp) {
		this.model = model;
		this.mainOrgProp = mainOrgProp;
	}

	/** Sets the org as the bill's main org; the result fails when the model holds no such org afterwards. */
	public void exchangeMainOrg(long orgId) {
		exchangeResult = new OperationResult();
		model.setValue(mainOrgProp.getName(), orgId);
		Object value = model.getValue(mainOrgProp.getName());
		Object pk = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
		boolean success = pk != null && String.valueOf(orgId).equals(String.valueOf(pk));
		exchangeResult.setSuccess(success);
		if (!success) {
			OperateErrorInfo error = new OperateErrorInfo("", ErrorLevel.Error, model.getDataEntity().getPkValue());
			error.setMessage(String.format("org %s can not be the main org", orgId));
			exchangeResult.addErrorInfo(error);
		}
	}

	public OperationResult getExchangeResult() {
		return exchangeResult;
	}
}
