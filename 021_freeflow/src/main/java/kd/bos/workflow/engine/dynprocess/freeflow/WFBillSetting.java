/*
 * Declares no members of its own, only a pinned serialization version.
 */
package kd.bos.workflow.engine.dynprocess.freeflow;

/**
 * @description 人工任务--业务表单设置
 */
public class WFBillSetting extends WFBaseElement {
	private static final long serialVersionUID = 1L;
}
