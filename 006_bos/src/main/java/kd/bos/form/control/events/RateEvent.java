package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * A new score given on a rate control.
 */
public class RateEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private Number rateScore;

	public RateEvent(Object source) {
		super(source);
	}

	public Number getRateScore() {
		return rateScore;
	}

	public void setRateScore(Number rateScore) {
		this.rateScore = rateScore;
	}
}
