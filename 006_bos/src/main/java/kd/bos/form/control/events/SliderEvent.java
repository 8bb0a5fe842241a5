/*
 * Carries a slider's adjusted value as a Number array, which is set after construction through
 * setValue; getValue returns null until then.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

/***
 * Slider 值调整事件
 * 
 * @see kd.bos.form.control.events.SliderListener
 * @see kd.bos.form.control.Slider
 * 
 */
public class SliderEvent extends EventObject {

	private static final long serialVersionUID = 1674933901860462732L;
	
	/**
	 * 调整后的值
	 */
	private Number[] value;

	public SliderEvent(Object source) {
        super(source);
    }

	/**
	 * 获取当前滑块值
	 * @return 当前滑块值
	 */
	public Number[] getValue() {
		return this.value;
	}

	public void setValue(Number[] value) {
		this.value = value;
	}

}
