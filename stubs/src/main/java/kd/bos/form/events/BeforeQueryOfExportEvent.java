// Stand-in for the platform's BeforeQueryOfExportEvent: lets list plug-ins change the fields, order and filters of a list export before its rows are read; the source is the list view.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.orm.query.QFilter;

public class BeforeQueryOfExportEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private String selectFields;
	private String orderBys;
	private transient QFilter[] filters;

	public BeforeQueryOfExportEvent(Object source, String selectFields, String orderBys, QFilter[] filters) {
		super(source);
		this.selectFields = selectFields;
		this.orderBys = orderBys;
		this.filters = filters;
	}

	public String getSelectFields() {
		return selectFields;
	}

	public void setSelectFields(String selectFields) {
		this.selectFields = selectFields;
	}

	public String getOrderBys() {
		return orderBys;
	}

	public void setOrderBys(String orderBys) {
		this.orderBys = orderBys;
	}

	public QFilter[] getFilters() {
		return filters;
	}

	public void setFilters(QFilter[] filters) {
		this.filters = filters;
	}
}
