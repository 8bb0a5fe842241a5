/*
 * Subscribes to progress events from one progress bar. initialize adds this plugin as the bar's
 * progress listener, so each progress event lands in onProgress, which leaves it unhandled.
 */
package kd.bos.plugin.sample.dynamicform.pcform.control.template;

import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 进度条 进度
 * 
 *
 */
public class ProgressBarOnProgress extends AbstractFormPlugin implements ProgresssListener {

	private static final String KEY_PROGRESSBAR = "progressbarap";

	@Override
	public void initialize() {
		super.initialize();

		// The cast throws ClassCastException if the control under this key is not a ProgressBar.
		ProgressBar progressBar = (ProgressBar) this.getControl(KEY_PROGRESSBAR);
		progressBar.addProgressListener(this);
	}

	@Override
	public void onProgress(ProgressEvent evt) {

	}
}
