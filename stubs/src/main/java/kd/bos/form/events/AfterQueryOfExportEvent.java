// Stand-in for the platform's AfterQueryOfExportEvent: hands list plug-ins a batch of the rows a list export read, to change or replace; the source is the list view.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

public class AfterQueryOfExportEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private transient DynamicObject[] queryValues;

	public AfterQueryOfExportEvent(Object source, DynamicObject[] queryValues) {
		super(source);
		this.queryValues = queryValues;
	}

	public DynamicObject[] getQueryValues() {
		return queryValues;
	}

	public void setQueryValues(DynamicObject[] queryValues) {
		this.queryValues = queryValues;
	}
}
