package kd.bos.form.control.events;

/**
 * 分段控制器分段选择监听器
 * @see kd.bos.form.control.SegmentedControl
 * @see kd.bos.form.control.events.SegmentedControlSelectEvent
 * 
 */
public interface SegmentedControlSelectListener {
	
	/**
	 * 分段选择事件
	 * 
	 * @param evt 事件参数
	 */
    void segmentedControlSelected(SegmentedControlSelectEvent evt);
}
