// Stand-in for the platform's ListColumnCompareTypesSetEvent: raised while a list column sets up the compare types of its filter; the source is the column.
package kd.bos.form.events;

import java.util.EventObject;

public class ListColumnCompareTypesSetEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ListColumnCompareTypesSetEvent(Object source) {
		super(source);
	}
}
