package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.list.events.F7SelectedListRemoveEvent;
import kd.bos.list.events.F7SelectedListRemoveListener;
import kd.bos.list.events.F7SelectedListSortEvent;
import kd.bos.list.events.F7SelectedListSortListener;

/**
 * The list of the rows picked so far in a multi-select F7 list: the page adds the rows picked,
 * and the user may take one or all of them out again, or put them in another order.
 */
public class F7SelectedList extends AbstractList {

	private static final String ADD_ITEMS = "addItems";

	private static final String REMOVE_ALL_ITEMS = "removeAllItems";

	private final List<F7SelectedListRemoveListener> removeListeners = new ArrayList<>();

	private final List<F7SelectedListRemoveListener> removeAllListeners = new ArrayList<>();

	private final List<F7SelectedListSortListener> sortListeners = new ArrayList<>();

	public void addF7SelectedListRemoveListener(F7SelectedListRemoveListener listener) {
		removeListeners.add(listener);
	}

	public void addF7SelectedListRemoveAllListener(F7SelectedListRemoveListener listener) {
		removeAllListeners.add(listener);
	}

	public void addF7SelectedListSortListener(F7SelectedListSortListener listener) {
		sortListeners.add(listener);
	}

	/**
	 * Shows the items as the rows picked.
	 */
	public void addItems(List<?> items) {
		clientViewProxy.invokeControlMethod(getKey(), ADD_ITEMS, items);
	}

	/**
	 * Takes all items out on the client.
	 */
	public void removeAllItemsByClient() {
		clientViewProxy.invokeControlMethod(getKey(), REMOVE_ALL_ITEMS);
	}

	/**
	 * Called by the client when the user took an item out.
	 */
	public void removeItem(Object param) {
		F7SelectedListRemoveEvent evt = new F7SelectedListRemoveEvent(this, param);
		for (F7SelectedListRemoveListener listener : removeListeners) {
			listener.RemoveClick(evt);
		}
	}

	/**
	 * Called by the client when the user took all items out.
	 */
	public void removeAllItems() {
		F7SelectedListRemoveEvent evt = new F7SelectedListRemoveEvent(this, null);
		for (F7SelectedListRemoveListener listener : removeAllListeners) {
			listener.RemoveClick(evt);
		}
	}

	/**
	 * Called by the client when the user put the items in another order: their keys in the new
	 * order.
	 */
	public void sort(List<Object> sortItems) {
		F7SelectedListSortEvent evt = new F7SelectedListSortEvent(this, sortItems);
		for (F7SelectedListSortListener listener : sortListeners) {
			listener.sort(evt);
		}
	}
}
