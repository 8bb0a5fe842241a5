/*
 * Keeps the id, number and type that flow elements share, as plain mutable fields with no checks.
 * They are protected, so subclasses read and set them directly, and a null type stays null until a
 * subclass supplies one.
 */
package kd.bos.workflow.engine.dynprocess.freeflow;

/**
 * @description 流程元素基类（流程、节点、连线）：标识、编码、类型
 */
public abstract class WFFlowElement extends WFBaseElement {
	private static final long serialVersionUID = 1L;

	// 标识，节点为 流程id_编码
	protected String id;
	// 编码，节点为 类型前缀+流程计数
	protected String number;
	// 类型，子类在未设置时给出默认类型
	protected String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
