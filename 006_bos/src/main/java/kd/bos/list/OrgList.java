package kd.bos.list;

import java.util.EventObject;
import java.util.function.BiConsumer;

import kd.bos.list.events.BackPressedEvent;
import kd.bos.list.events.ItemSelectEvent;
import kd.bos.list.events.ListSelectedListener;
import kd.bos.list.events.QueryListEvent;
import kd.bos.list.events.SelectEvent;

/**
 * The mobile organization picker list: the client's select, item select, back and search actions
 * are handed with their data to the select listeners; the end of the selection is the list's own.
 */
public class OrgList extends AbstractList {

	public void select(Object data) {
		SelectEvent evt = new SelectEvent(this);
		evt.setData(data);
		fire(evt, ListSelectedListener::select);
	}

	public void itemSelect(Object data) {
		ItemSelectEvent evt = new ItemSelectEvent(this);
		evt.setData(data);
		fire(evt, ListSelectedListener::itemSelect);
	}

	public void backPressed(Object data) {
		BackPressedEvent evt = new BackPressedEvent(this);
		evt.setData(data);
		fire(evt, ListSelectedListener::backPressed);
	}

	public void query(Object data) {
		QueryListEvent evt = new QueryListEvent(this);
		evt.setData(data);
		fire(evt, ListSelectedListener::query);
	}

	protected <E extends EventObject> void fire(E evt, BiConsumer<ListSelectedListener, E> call) {
		for (ListSelectedListener l : selectlisteners) {
			call.accept(l, evt);
		}
	}
}
