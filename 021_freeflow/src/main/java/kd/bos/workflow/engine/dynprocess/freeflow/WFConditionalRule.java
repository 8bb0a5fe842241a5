/*
 * Declares no members of its own, only a pinned serialization version.
 */
package kd.bos.workflow.engine.dynprocess.freeflow;

/**
 * @description 条件规则（连线条件表达式、节点跳过条件）
 */
public class WFConditionalRule extends WFBaseElement {
	private static final long serialVersionUID = 1L;
}
