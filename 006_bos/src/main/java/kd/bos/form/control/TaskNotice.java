package kd.bos.form.control;

/**
 * 消息类型的控件 <br>
 * 使用场景：工作流环节节点的单据或页面上创建
 */
public class TaskNotice extends Control {

}
