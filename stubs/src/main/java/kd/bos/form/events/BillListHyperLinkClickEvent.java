// Stand-in for the platform's BillListHyperLinkClickEvent: a click on a hyperlink cell of a bill list, with the row it was in.
package kd.bos.form.events;

import kd.bos.entity.datamodel.ListSelectedRow;

public class BillListHyperLinkClickEvent extends HyperLinkClickEvent {

	private static final long serialVersionUID = 1L;

	private final transient ListSelectedRow currentRow;

	public BillListHyperLinkClickEvent(Object source, String fieldName, int rowIndex, ListSelectedRow currentRow) {
		super(source, fieldName, rowIndex);
		this.currentRow = currentRow;
	}

	public ListSelectedRow getCurrentRow() {
		return currentRow;
	}
}
