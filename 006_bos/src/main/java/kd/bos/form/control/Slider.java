/*
 * A slider control with a start value and an end value. setSliderMarks and setSliderValue push
 * marks and both values to the client. updateSliderValue wraps both values in a SliderEvent for
 * the listeners registered through addSliderListener, whose list is created on first use.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.events.SliderEvent;
import kd.bos.form.control.events.SliderListener;
import kd.bos.script.annotations.KSMethod;

public class Slider extends Control {
	private List<SliderListener> sliderListeners;
	
	@KSMethod
	public void addSliderListener(SliderListener sliderListener){
		if(sliderListeners == null){
			sliderListeners = new ArrayList<SliderListener>();
		}
		this.sliderListeners.add(sliderListener);
	}

	@KSMethod
	public void setSliderMarks(Map<String, Map<String, Object>> marks) {
		IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
		clientViewProxy.invokeControlMethod(this.getKey(), "setSliderMarks",marks);
	}
	
	@KSMethod
	public void setSliderValue(Number startValue,Number endValue) {
		IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
		clientViewProxy.invokeControlMethod(this.getKey(), "setSliderValue",startValue,endValue);
	}
	
	@KSMethod
	public void updateSliderValue(Number startValue,Number endValue) {
		SliderEvent event = new SliderEvent(this);
		// The pair is stored as a two-element array, with the start at index 0 and the end at
		// index 1. For example, (10, 40) becomes [10, 40].
		Number[] v = new Number[]{startValue,endValue};
		event.setValue(v);
		if(this.sliderListeners != null){
			for(SliderListener l : this.sliderListeners){
				l.update(event);
			}
		}
	}
	
}
