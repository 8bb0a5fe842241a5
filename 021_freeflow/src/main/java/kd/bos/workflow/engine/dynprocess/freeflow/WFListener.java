/*
 * Declares no members of its own, only a pinned serialization version.
 */
package kd.bos.workflow.engine.dynprocess.freeflow;

/**
 * @description 流程元素--监听器（流程、节点、任务的监听器列表项）
 */
public class WFListener extends WFBaseElement {
	private static final long serialVersionUID = 1L;
}
