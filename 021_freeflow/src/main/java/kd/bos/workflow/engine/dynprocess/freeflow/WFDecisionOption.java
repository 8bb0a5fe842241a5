/*
 * Holds one decision button of an approval task: its localized label, whether it is preselected,
 * which outcome it stands for, and the reject targets it offers. It only carries state through
 * accessors, and nothing here validates or links the values.
 */
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

/**
 * @description 流程节点--审批选项
 */
public class WFDecisionOption extends WFBaseElement {
	private static final long serialVersionUID = 1L;
	/**
	 * These three values are the ones expected in auditType, but the setter does not check against
	 * them, so any other string is stored as given.
	 */
	public static final String AUDIT_TYPE_APPROVE = "approve";// 同意
	public static final String AUDIT_TYPE_REJECT = "reject";// 驳回
	public static final String AUDIT_TYPE_TERMINATE = "terminate";// 终止

	// 选项名称
	protected LocaleString name;
	// 是否默认选项
	protected boolean defaultDecision;
	// 类型标识：同意，驳回，终止
	protected String auditType;
	// 驳回节点
	protected List<WFRejectNodesModel> rejectOptions = new ArrayList<>();

	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	public boolean isDefaultDecision() {
		return defaultDecision;
	}

	public void setDefaultDecision(boolean defaultDecision) {
		this.defaultDecision = defaultDecision;
	}

	public String getAuditType() {
		return auditType;
	}

	public void setAuditType(String auditType) {
		this.auditType = auditType;
	}

	public List<WFRejectNodesModel> getRejectOptions() {
		return rejectOptions;
	}

	public void setRejectOptions(List<WFRejectNodesModel> rejectOptions) {
		this.rejectOptions = rejectOptions;
	}
}
