/*
 * Carries the event source together with the posted spreadsheet data to the ISpreadAction
 * handlers.
 */
package kd.bos.form.spread.event;

import java.util.EventObject;

import kd.bos.form.spread.SpreadPostDataInfo;

public class SpreadEvent extends EventObject {


	private static final long serialVersionUID = 1L;
	/**
	 * Set only by the constructor, and the class has no setter.
	 */
	private SpreadPostDataInfo postData;

	public SpreadEvent(Object source,SpreadPostDataInfo postData) {
		super(source);
		this.postData = postData;
	}

	public SpreadPostDataInfo getPostData() {
		return postData;
	}
	
}
