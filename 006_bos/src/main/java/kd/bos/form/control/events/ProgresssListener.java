package kd.bos.form.control.events;

/**
 * Told each time a progress bar asks for its progress.
 */
public interface ProgresssListener {

	void onProgress(ProgressEvent evt);
}
