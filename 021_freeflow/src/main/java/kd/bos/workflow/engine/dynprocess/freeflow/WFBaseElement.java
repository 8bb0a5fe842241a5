/*
 * Serves as the serializable root of the model, with nothing but a pinned serialization version.
 */
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.io.Serializable;

/**
 * @description 流程模型元素基类：模型中的每个对象都可序列化
 */
public abstract class WFBaseElement implements Serializable {
	private static final long serialVersionUID = 1L;
}
