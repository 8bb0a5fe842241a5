package kd.bos.form.control.events;

/**
 * Told when pages of a tab are closed.
 */
public interface TabCloseListener {

	void tabClose(TabCloseEvent evt);
}
