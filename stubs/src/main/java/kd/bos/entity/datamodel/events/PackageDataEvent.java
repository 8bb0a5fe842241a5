// Stand-in for the platform's PackageDataEvent: lets listeners change, or cancel, the value a grid or list shows for one cell of a row; the source is the column.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class PackageDataEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient DynamicObject rowData;
	private transient Object formatValue;
	private final List<String> noLinkKey = new ArrayList<>();
	private boolean cancel;

	public PackageDataEvent(Object source, DynamicObject rowData, Object formatValue) {
		super(source);
		this.rowData = rowData;
		this.formatValue = formatValue;
	}

	public DynamicObject getRowData() {
		return rowData;
	}

	public Object getFormatValue() {
		return formatValue;
	}

	public void setFormatValue(Object formatValue) {
		this.formatValue = formatValue;
	}

	/**
	 * Keys of the cells of the row that are shown without their hyperlink.
	 */
	public List<String> getNoLinkKey() {
		return noLinkKey;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
