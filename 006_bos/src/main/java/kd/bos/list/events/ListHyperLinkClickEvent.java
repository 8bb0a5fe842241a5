package kd.bos.list.events;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.events.BillListHyperLinkClickEvent;

/**
 * A click on a hyperlink cell of a list, as told to the list's hyperlink listeners.
 */
public class ListHyperLinkClickEvent extends BillListHyperLinkClickEvent {

	private static final long serialVersionUID = 1L;

	public ListHyperLinkClickEvent(Object source, String fieldName, int rowIndex, ListSelectedRow currentRow) {
		super(source, fieldName, rowIndex, currentRow);
	}
}
