// Stand-in for the platform's AbstractAsyncMService: a service an operation rule runs later for one bill.
package kd.bos.entity.operate.bizrule.asyncbizrule;

import java.util.Map;

import kd.bos.dataentity.OperateOption;

/**
 * Holds a bill key, custom parameters and option for the abstract execute.
 */
public abstract class AbstractAsyncMService {

	private Object billID;
	private Map<String, Object> customParamMap;
	private OperateOption operateOption;

	public Object getBillID() {
		return billID;
	}

	public void setBillID(Object billID) {
		this.billID = billID;
	}

	public Map<String, Object> getCustomParamMap() {
		return customParamMap;
	}

	public void setCustomParamMap(Map<String, Object> customParamMap) {
		this.customParamMap = customParamMap;
	}

	public OperateOption getOperateOption() {
		return operateOption;
	}

	public void setOperateOption(OperateOption operateOption) {
		this.operateOption = operateOption;
	}

	public abstract void execute();
}
