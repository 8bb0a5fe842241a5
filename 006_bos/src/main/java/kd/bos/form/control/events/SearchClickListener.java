package kd.bos.form.control.events;

/**
 * 查询区 点击查询，重置及模糊查询框键入事件的参数有所不同
 * 
 * @see kd.bos.form.control.events.SearchEnterEvent
 * 
 */
public interface SearchClickListener {
	
	/**
	 * 查询点击
	 * @param evt 事件参数
	 */
	void click(SearchClickEvent evt);
}
