// Stand-in for the platform's CreateListTemplateTextColumnEvent: lets a listener add a template text column to a list page.
package kd.bos.entity.list.events;

import java.util.EventObject;

import kd.bos.entity.list.column.AbstractColumnDesc;

public class CreateListTemplateTextColumnEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private transient AbstractColumnDesc columnDesc;

	public CreateListTemplateTextColumnEvent(Object source) {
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
