// Stand-in for the platform's AsyncOpBizRuleServiceMsgInfo: the message that asks for an asynchronous rule service to run on bills.
package kd.bos.entity.operate.bizrule.asyncbizrule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;

/**
 * Serializable message naming app, entity, operator, rule and service class; its per-bill
 * parameter list starts empty and has only a getter, and toString shows its size.
 */
public class AsyncOpBizRuleServiceMsgInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appId;
	private String entity;
	private Long operator;
	private String operatorName;
	private String opRuleKey;
	private String opRuleName;
	private String serviceClassName;
	private OperateOption operateOption;
	private List<AsyncServiceParam> asycParams = new ArrayList<>();

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public Long getOperator() {
		return operator;
	}

	public void setOperator(Long operator) {
		this.operator = operator;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public String getOpRuleKey() {
		return opRuleKey;
	}

	public void setOpRuleKey(String opRuleKey) {
		this.opRuleKey = opRuleKey;
	}

	public String getOpRuleName() {
		return opRuleName;
	}

	public void setOpRuleName(String opRuleName) {
		this.opRuleName = opRuleName;
	}

	public String getServiceClassName() {
		return serviceClassName;
	}

	public void setServiceClassName(String serviceClassName) {
		this.serviceClassName = serviceClassName;
	}

	public OperateOption getOperateOption() {
		return operateOption;
	}

	public void setOperateOption(OperateOption operateOption) {
		this.operateOption = operateOption;
	}

	public List<AsyncServiceParam> getAsycParams() {
		return asycParams;
	}

	@Override
	public String toString() {
		return entity + "." + opRuleKey + " " + serviceClassName + " (" + asycParams.size() + " bills)";
	}
}
