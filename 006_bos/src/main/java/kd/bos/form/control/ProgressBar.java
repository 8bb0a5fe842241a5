package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * A progress bar: once started, the client asks it for the progress through onProgress until it
 * is stopped; the listeners give the progress.
 */
@KSObject
public class ProgressBar extends Control {

	private List<ProgresssListener> progressListeners = new ArrayList<>();

	@KSMethod
	public void addProgressListener(ProgresssListener listener) {
		progressListeners.add(listener);
	}

	@KSMethod
	public void start() {
		clientViewProxy.invokeControlMethod(getKey(), "start");
	}

	@KSMethod
	public void stop() {
		clientViewProxy.invokeControlMethod(getKey(), "stop");
	}

	@KSMethod
	public void setPercent(int percent) {
		clientViewProxy.invokeControlMethod(getKey(), "setPercent", percent);
	}

	/**
	 * Called by the client while the bar runs: each listener may set the progress, and the last
	 * value set is shown.
	 */
	public void onProgress() {
		ProgressEvent evt = new ProgressEvent(this);
		for (ProgresssListener listener : progressListeners) {
			listener.onProgress(evt);
		}
		setPercent(evt.getProgress());
	}
}
