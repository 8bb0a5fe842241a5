/*
 * Approval task node that adds a business key, transfer and coordinate switches, approver
 * configuration, bill settings, auto audit, decision buttons, a skip condition, task listeners and
 * a processing page to a flow node. Both lists start empty and are handed out live, while the
 * single-object settings stay null until set. The process-based constructor numbers the task from
 * the shared process counter.
 */
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 流程节点--人工任务-审批
 */
public class WFUserTask extends WFFlowNode {
	private static final long serialVersionUID = 1L;

	// 业务标识
	protected String bizIdentifyKey;

	// 允许转交
	protected boolean allowTransfer;
	// 允许协调
	protected boolean allowCoordinate;

	// 人员配置
	protected WFParticipantModel participant;

	// 业务表单设置
	protected WFBillSetting billSetting;
	// 自动审批
	private WFAutoAudit autoAudit;

	// 操作按钮设置
	protected List<WFDecisionOption> decisionOptions = new ArrayList<>();

	// 跳过条件
	protected WFConditionalRule skipCondition;

	// 任务节点监听器
	protected List<WFListener> taskListeners = new ArrayList<>();

	// 处理页面
	protected String processingPage;

	public String getProcessingPage() {
		return processingPage;
	}

	public void setProcessingPage(String processingPage) {
		this.processingPage = processingPage;
	}

	public String getBizIdentifyKey() {
		return bizIdentifyKey;
	}

	public void setBizIdentifyKey(String bizIdentifyKey) {
		this.bizIdentifyKey = bizIdentifyKey;
	}

	public boolean isAllowTransfer() {
		return allowTransfer;
	}

	public void setAllowTransfer(boolean allowTransfer) {
		this.allowTransfer = allowTransfer;
	}

	public boolean isAllowCoordinate() {
		return allowCoordinate;
	}

	public void setAllowCoordinate(boolean allowCoordinate) {
		this.allowCoordinate = allowCoordinate;
	}

	public WFParticipantModel getParticipant() {
		return participant;
	}

	public void setParticipant(WFParticipantModel participant) {
		this.participant = participant;
	}

	public WFBillSetting getBillSetting() {
		return billSetting;
	}

	public void setBillSetting(WFBillSetting billSetting) {
		this.billSetting = billSetting;
	}

	/**
	 * autoAudit is private, unlike the other settings, so subclasses reach it only through this
	 * getter and its setter.
	 */
	public WFAutoAudit getAutoAudit() {
		return autoAudit;
	}

	public void setAutoAudit(WFAutoAudit autoAudit) {
		this.autoAudit = autoAudit;
	}

	/**
	 * Returns the live list, so buttons the caller adds become part of the task.
	 */
	public List<WFDecisionOption> getDecisionOptions() {
		return decisionOptions;
	}

	public void setDecisionOptions(List<WFDecisionOption> decisionOptions) {
		this.decisionOptions = decisionOptions;
	}

	public WFConditionalRule getSkipCondition() {
		return skipCondition;
	}

	public void setSkipCondition(WFConditionalRule skipCondition) {
		this.skipCondition = skipCondition;
	}

	public List<WFListener> getTaskListeners() {
		return taskListeners;
	}

	public void setTaskListeners(List<WFListener> taskListeners) {
		this.taskListeners = taskListeners;
	}

	@Override
	public String getType() {
		// Defaults to UserTask while type is null.
		return type == null ? "UserTask" : type;
	}

	public WFUserTask() {
	}

	public WFUserTask(WFProcess wfProcess) {
		this.number = "UserTask" + wfProcess.getCount();
		// For a process built with the no-argument constructor and no nodes yet, the counter is at
		// 2, which gives number UserTask2 and an id of the process id followed by _UserTask2.
		this.id = wfProcess.getId() + "_" + getNumber();
	}
}
