/*
 * Holds the search text as given, null included, for the listener whose click method is told of
 * each change.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * The text typed into a mobile search.
 */
public class MobileSearchTextChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private String text;

	public MobileSearchTextChangeEvent(Object source, String text) {
		super(source);
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
