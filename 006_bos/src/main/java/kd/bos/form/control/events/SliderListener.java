package kd.bos.form.control.events;

/***
 * Slider 值调整监听器
 * 
 * @see kd.bos.form.control.Slider
 * 
 * @see kd.bos.form.control.events.SliderEvent
 *
 */
public interface SliderListener {

	/**
	 * 修改滑块值后触发
	 * 
	 * @param evt SliderEvent, the evt Object contains a Object.
	 */
    void update(SliderEvent evt);
}
