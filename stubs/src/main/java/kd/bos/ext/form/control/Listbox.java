// Stand-in for the platform's Listbox control: sends its items to the client and tells its listeners which item was clicked.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.ListboxItem;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ListboxClickListener;
import kd.bos.form.control.events.ListboxEvent;

public class Listbox extends Control {

	private final List<ListboxClickListener> listboxClickListeners = new ArrayList<>();

	public void addListboxClickListener(ListboxClickListener listener) {
		listboxClickListeners.add(listener);
	}

	/**
	 * Shows the items, each as its id and text.
	 */
	public void addItems(List<ListboxItem> items) {
		List<Map<String, Object>> data = new ArrayList<>(items.size());
		for (ListboxItem item : items) {
			Map<String, Object> map = new HashMap<>(2);
			map.put("id", item.getId());
			map.put("content", item.getContent());
			data.add(map);
		}
		clientViewProxy.invokeControlMethod(getKey(), "addItems", data);
	}

	/**
	 * Called by the client when an item is clicked.
	 */
	public void listboxClick(String itemId) {
		ListboxEvent evt = new ListboxEvent(this, itemId);
		for (ListboxClickListener listener : listboxClickListeners) {
			listener.listboxClick(evt);
		}
	}
}
