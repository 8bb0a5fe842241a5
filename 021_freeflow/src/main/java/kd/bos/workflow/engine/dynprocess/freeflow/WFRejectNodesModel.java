/*
 * Declares no members of its own, only a pinned serialization version.
 */
package kd.bos.workflow.engine.dynprocess.freeflow;

/**
 * @description 审批选项--驳回节点
 */
public class WFRejectNodesModel extends WFBaseElement {
	private static final long serialVersionUID = 1L;
}
