/*
 * Declares no members of its own, only a pinned serialization version.
 */
package kd.bos.workflow.engine.dynprocess.freeflow;

/**
 * @description 流程控制策略--异常处理项
 */
public class WFBillExceptionOp extends WFBaseElement {
	private static final long serialVersionUID = 1L;
}
