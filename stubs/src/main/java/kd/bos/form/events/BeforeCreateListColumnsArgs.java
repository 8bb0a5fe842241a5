// Stand-in for the platform's BeforeCreateListColumnsArgs: the columns and column groups a list is about to be drawn with, which plug-ins may change; the source is the list or container.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.list.IListColumn;
import kd.bos.list.ListColumnGroup;

public class BeforeCreateListColumnsArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private transient List<IListColumn> listColumns;

	private transient List<ListColumnGroup> listGroupColumns;

	public BeforeCreateListColumnsArgs(Object source, List<IListColumn> listColumns,
			List<ListColumnGroup> listGroupColumns) {
		super(source);
		this.listColumns = listColumns;
		this.listGroupColumns = listGroupColumns;
	}

	public List<IListColumn> getListColumns() {
		return listColumns;
	}

	public List<ListColumnGroup> getListGroupColumns() {
		return listGroupColumns;
	}
}
