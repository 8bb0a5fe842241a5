package kd.bos.form.control.events;

/**
 * Told after rows of an entry grid were bound to the client.
 */
public interface EntryGridBindDataListener {

	void entryGridBindData(EntryGridBindDataEvent e);
}
