/*
 * Process model at the root of the free flow: it holds the controlled bill entity, process-wide
 * switches, exception handling entries, listeners and a type. It also numbers its nodes: node
 * constructors call getCount, which returns the counter and then advances it, so numbers stay
 * distinct within one process object across all node kinds.
 */
package kd.bos.workflow.engine.dynprocess.freeflow;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

/**
 * @description 流程元素--流程模型
 */
public class WFProcess extends WFFlowElement {
	private static final long serialVersionUID = 1L;

	// 流程控制策略-业务对象名称
	private LocaleString entraBillName;

	// 流程控制策略-业务对象（实体标识）
	private String entraBill;
	// 流程控制策略-业务对象（实体id）
	private String entraBillId;

	// 流程控制策略-审核人即为提交人时自动审批
	private Boolean autoAuditWhenSamePerson = false;

	// 流程控制策略-允许撤销流程处于审批中的数据
	private Boolean withdrawProcInAuditing = false;

	// 流程控制策略-异常处理
	private List<WFBillExceptionOp> billExceptionOp = new ArrayList<>();

	// 流程监听器
	private List<WFListener> executionListeners = new ArrayList<>();

	// 流程类型
	private String processType;

	/**
	 * @description 自增计数，用于生成节点的number和id
	 */
	@JsonIgnore
	protected int count = 1;

	/**
	 * Post-increment: a counter at 1 returns "1" and leaves 2. Because Jackson ignores this
	 * getter, serializing the model does not call it and so does not advance the counter.
	 */
	@JsonIgnore
	public String getCount() {
		return String.valueOf(count++);
	}

	public String getProcessType() {
		return processType;
	}

	public void setProcessType(String processType) {
		this.processType = processType;
	}

	public LocaleString getEntraBillName() {
		return entraBillName;
	}

	public void setEntraBillName(LocaleString entraBillName) {
		this.entraBillName = entraBillName;
	}

	public String getEntraBill() {
		return entraBill;
	}

	public void setEntraBill(String entraBill) {
		this.entraBill = entraBill;
	}

	public String getEntraBillId() {
		return entraBillId;
	}

	public void setEntraBillId(String entraBillId) {
		this.entraBillId = entraBillId;
	}

	public Boolean getAutoAuditWhenSamePerson() {
		return autoAuditWhenSamePerson;
	}

	public void setAutoAuditWhenSamePerson(Boolean autoAuditWhenSamePerson) {
		this.autoAuditWhenSamePerson = autoAuditWhenSamePerson;
	}

	public Boolean getWithdrawProcInAuditing() {
		return withdrawProcInAuditing;
	}

	public void setWithdrawProcInAuditing(Boolean withdrawProcInAuditing) {
		this.withdrawProcInAuditing = withdrawProcInAuditing;
	}

	public List<WFBillExceptionOp> getBillExceptionOp() {
		return billExceptionOp;
	}

	public void setBillExceptionOp(List<WFBillExceptionOp> billExceptionOp) {
		this.billExceptionOp = billExceptionOp;
	}

	public List<WFListener> getExecutionListeners() {
		return executionListeners;
	}

	public void setExecutionListeners(List<WFListener> executionListeners) {
		this.executionListeners = executionListeners;
	}

	public WFProcess() {
		// Uses the counter once for its own id, so the first node built afterwards gets number 2,
		// for example UserTask2; the id also embeds the current time in milliseconds.
		this.id = "wfprocess" + System.currentTimeMillis() + getCount();
	}

	public WFProcess(String id) {
		// Leaves the counter alone, so the first node built on this process gets number 1.
		this.id = id;
	}
}
