package kd.bos.list.events;

import java.util.EventObject;
import java.util.List;

/**
 * The list of rows picked in an F7 put in another order.
 */
public class F7SelectedListSortEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private transient List<Object> sortItems;

	public F7SelectedListSortEvent(Object source, List<Object> sortItems) {
		super(source);
		this.sortItems = sortItems;
	}

	/**
	 * The keys of the items, in their new order.
	 */
	public List<Object> getSortItems() {
		return sortItems;
	}
}
