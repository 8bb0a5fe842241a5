package kd.bos.form.control.events;

/**
 * 监听tab标签页选中
 * 
 * @see kd.bos.form.control.events.TabSelectEvent
 * 
 */
public interface TabSelectListener {

	/**
	 * 监听标签页选中事件
	 * @param evt 事件参数
	 */
	void tabSelected(TabSelectEvent evt);
}
