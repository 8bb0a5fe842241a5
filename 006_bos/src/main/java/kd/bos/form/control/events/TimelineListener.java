package kd.bos.form.control.events;

/***
 * Timeline 点击监听器
 * 
 * @see kd.bos.form.control.Timeline
 * 
 *
 */
public interface TimelineListener {

	/**
	 * 点击阶段后触发
	 * 
	 * @param evt the evt Object contains a Object.
	 */
	void update(TimelineEvent evt);
}
