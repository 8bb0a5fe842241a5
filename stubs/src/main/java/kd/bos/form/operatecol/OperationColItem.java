// Stand-in for the platform's OperationColItem: one link of an operation column of a grid: the operation it runs, its caption, and whether it is shown and usable.
package kd.bos.form.operatecol;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class OperationColItem {

	private String operationKey;
	private LocaleString operationName;
	private boolean visible = true;
	private boolean locked;
	private String foreColor;

	public OperationColItem() {
	}

	/** A copy of the item, to be changed for one row without touching the column's item. */
	public OperationColItem(OperationColItem item) {
		this.operationKey = item.operationKey;
		this.operationName = item.operationName;
		this.visible = item.visible;
		this.locked = item.locked;
		this.foreColor = item.foreColor;
	}

	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getOperationKey() {
		return operationKey;
	}

	public void setOperationKey(String operationKey) {
		this.operationKey = operationKey;
	}

	@SimplePropertyAttribute
	public LocaleString getOperationName() {
		return operationName;
	}

	public void setOperationName(LocaleString operationName) {
		this.operationName = operationName;
	}

	@SimplePropertyAttribute
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@SimplePropertyAttribute
	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	@SimplePropertyAttribute
	public String getForeColor() {
		return foreColor;
	}

	public void setForeColor(String foreColor) {
		this.foreColor = foreColor;
	}

	/** The item as the client shows it. */
	public Map<String, Object> createControl() {
		Map<String, Object> item = new HashMap<>();
		item.put("opk", operationKey);
		item.put("text", operationName);
		item.put("vi", visible);
		item.put("l", locked);
		if (foreColor != null && !foreColor.isEmpty()) {
			item.put("fc", foreColor);
		}
		return item;
	}
}
