package kd.bos.form.control.events;

/**
 * 监听tab批量操作事件
 * 
 * @see kd.bos.form.control.events.TabBatchCloseEvent
 * 
 */
public interface TabBatchCloseListener {

	/**
	 * 监听卡片批量操作事件，可以修改TabBatchCloseEvent，重新设置要关闭的标签
	 * @param evt 事件参数
	 */
	void tabBatchClose(TabBatchCloseEvent evt);
}
