// Stand-in for the platform's CreateListOperationColumnEvent: lets a listener add a column of its own to a list page.
package kd.bos.entity.list.events;

import java.util.EventObject;

import kd.bos.entity.list.column.AbstractColumnDesc;

public class CreateListOperationColumnEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private transient AbstractColumnDesc columnDesc;

	public CreateListOperationColumnEvent(Object source) {
		super(source);
	}

	/** The column a listener set, or null. */
	public AbstractColumnDesc getColumnDesc() {
		return columnDesc;
	}

	public void setColumnDesc(AbstractColumnDesc columnDesc) {
		this.columnDesc = columnDesc;
	}
}
