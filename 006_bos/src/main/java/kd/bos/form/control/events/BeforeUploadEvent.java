package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * Files are about to be uploaded to a control; the source is the control.
 */
public class BeforeUploadEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public BeforeUploadEvent(Object source) {
		super(source);
	}
}
