package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * Asks the listeners of a progress bar for the progress (0 to 100) to show; the source is the bar.
 */
public class ProgressEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private int progress;

	public ProgressEvent(Object source) {
		super(source);
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
