package kd.bos.form.control.events;

/**
 * Told when the user pulls a mobile control down to refresh it.
 */
public interface PullRefreshListener {

	void pullRefesh(PullRefreshEvent pullRefreshEvent);
}
