package kd.bos.form.control.events;

public interface SelectRowsEventListener {

	/**
     * Process the SelectRows event
     *
     */
	default void selectRowsChange( SelectRowsEvent evt ) {

	}

}
