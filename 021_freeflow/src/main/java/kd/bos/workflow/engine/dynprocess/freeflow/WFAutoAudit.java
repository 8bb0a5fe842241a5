/*
 * Declares no members of its own, only a pinned serialization version.
 */
package kd.bos.workflow.engine.dynprocess.freeflow;

/**
 * @description 人工任务--自动审批设置
 */
public class WFAutoAudit extends WFBaseElement {
	private static final long serialVersionUID = 1L;
}
