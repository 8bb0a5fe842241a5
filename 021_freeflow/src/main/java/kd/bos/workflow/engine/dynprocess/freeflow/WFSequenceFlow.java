/*
 * A connecting line of the flow graph that stores an optional condition, a default-flow flag and
 * the id of the node it leaves. WFFlowNode.addSequenceFlow files it under its own id in a node's
 * incoming map.
 */
package kd.bos.workflow.engine.dynprocess.freeflow;

/**
 * @description 流程元素--顺序流(连线)
 */
public class WFSequenceFlow extends WFFlowElement {
	private static final long serialVersionUID = 1L;

	// 条件表达式
	private WFConditionalRule conditionalRule;

	// 是否默认流向
	private boolean defaultflow;

	// 源节点id
	private String sourceRef;

	public WFConditionalRule getConditionalRule() {
		return conditionalRule;
	}

	public void setConditionalRule(WFConditionalRule conditionalRule) {
		this.conditionalRule = conditionalRule;
	}

	public boolean isDefaultflow() {
		return defaultflow;
	}

	public void setDefaultflow(boolean defaultflow) {
		this.defaultflow = defaultflow;
	}

	public String getSourceRef() {
		return sourceRef;
	}

	public void setSourceRef(String sourceRef) {
		this.sourceRef = sourceRef;
	}
}
