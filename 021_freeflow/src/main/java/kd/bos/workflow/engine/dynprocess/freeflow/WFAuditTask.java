/*
 * Adds no members to WFUserTask; its serialization version is pinned at 1.
 */
package kd.bos.workflow.engine.dynprocess.freeflow;

/**
 * @description 流程节点--人工任务-审核类任务（会签等的父类）
 */
public class WFAuditTask extends WFUserTask {
	private static final long serialVersionUID = 1L;
}
