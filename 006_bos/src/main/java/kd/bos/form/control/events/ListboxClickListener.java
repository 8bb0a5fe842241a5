package kd.bos.form.control.events;

/**
 * Told of clicks on the items of a list box.
 */
public interface ListboxClickListener {

	void listboxClick(ListboxEvent evt);
}
