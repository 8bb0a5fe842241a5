package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.filter.DependField;

/**
 * Asks the listeners which base data columns of a filter panel depend on the values of others:
 * they put, under a column's field name, the fields it depends on.
 */
public class BaseDataColumnDependFieldSetEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private transient Map<String, List<DependField>> dependField = new HashMap<>();

	public BaseDataColumnDependFieldSetEvent(Object source) {
		super(source);
	}

	public Map<String, List<DependField>> getDependField() {
		return dependField;
	}
}
