/*
 * A rate control that pushes the score and the per-score texts to the client, and relays score
 * updates to registered listeners. The listener list is created on the first registration, so
 * updateRateScore notifies no one until a listener has been added.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.events.RateEvent;
import kd.bos.form.control.events.RateListener;
import kd.bos.script.annotations.KSMethod;

public class Rate extends Control {
	private List<RateListener> rateListeners;
	
	@KSMethod
	public void addRateListener(RateListener rateListener){
		if(rateListeners == null){
			rateListeners = new ArrayList<RateListener>();
		}
		this.rateListeners.add(rateListener);
	}

	@KSMethod
	public void setRateScore(Number score) {
		IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
		clientViewProxy.invokeControlMethod(this.getKey(), "setRateScore",score);
	}
	
	@KSMethod
	public void setRateTexts(List<String> scoreTexts) {
		IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
		clientViewProxy.invokeControlMethod(this.getKey(), "setRateTexts",scoreTexts);
	}
	
	/**
	 * Builds a single RateEvent that carries the score and hands that same event to each listener
	 * in the order they were added.
	 */
	@KSMethod
	public void updateRateScore(Number score) {
		RateEvent event = new RateEvent(this);
		event.setRateScore(score);
		if(this.rateListeners != null){
			for(RateListener l : this.rateListeners){
				l.update(event);
			}
		}
	}
	
}
