/*
 * Builds the client-side description of a column group as a map holding header text, lowercase
 * data index, visibility, optional alignment and a children list. Children come from walking the
 * group's items: invisible or hidden ones are skipped, nested groups recurse and field items
 * expand into their own columns. An integer flag passed down the recursion decides whether each
 * field's first column is filterable and sortable.
 */
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.container.Container;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;

public class EntryFieldGroupAp extends ContainerAp<Container> {

	/**
	 * Doubles as the alignment default and a sentinel, since createControl leaves out text-align
	 * while it holds this value.
	 */
	private static final String DEFAULT = "default";
	private static final String FILTER = "filter";
	private static final String SORT = "sort";

	/**
	 * 文字对齐方式
	 */
	private String textAlign = DEFAULT;

	private boolean hide;

	/**
	 * 固定列
	 */
	private boolean freeze;

	/**
	 * 合并
	 */
	private boolean merge;

	public EntryFieldGroupAp() {
	}

	@Override
	@SimplePropertyAttribute
	@DefaultValueAttribute(DEFAULT)
	public String getTextAlign() {
		return this.textAlign;
	}

	@Override
	public void setTextAlign(String textAlign) {
		this.textAlign = textAlign;
	}

	@SimplePropertyAttribute(name = "Freeze")
	public boolean isFreeze() {
		return this.freeze;
	}

	public void setFreeze(boolean isFreeze) {
		this.freeze = isFreeze;
	}

	@SimplePropertyAttribute(name = "Hide")
	public boolean isHide() {
		return this.hide;
	}

	public void setHide(boolean isHide) {
		this.hide = isHide;
	}

	@SimplePropertyAttribute(name = "Merge")
	public boolean isMerge() {
		return this.merge;
	}

	public void setMerge(boolean isMerge) {
		this.merge = isMerge;
	}

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = new HashMap<>(4);
		ctl.put("header", this.getName());
		ctl.put("children", this.createColumns(0));
		// The key must be non-null here, or toLowerCase throws.
		ctl.put("dataIndex", this.getKey().toLowerCase());
		ctl.put("vi", this.getVisibleValue());
		if (!DEFAULT.equals(getTextAlign())) {
			ctl.put("text-align", getTextAlign());
		}
		return ctl;
	}

	public Map<String, Object> createControl(int orderAndFilter) {
		Map<String, Object> ctl = new HashMap<>(4);
		ctl.put("header", this.getName());
		ctl.put("children", this.createColumns(orderAndFilter));
		ctl.put("dataIndex", this.getKey().toLowerCase());
		ctl.put("vi", this.getVisibleValue());
		if (!DEFAULT.equals(getTextAlign())) {
			ctl.put("text-align", getTextAlign());
		}
		return ctl;
	}

	/**
	 * Left empty because children are emitted as columns by createColumns rather than as child
	 * controls.
	 */
	@Override
	protected void createChildControls(Map<String, Object> ctl) {
	}

	private List<Object> createColumns(int orderAndFilter) {
		List<Object> cols = new ArrayList<Object>();
		for (ControlAp<?> item : this.getItems()) {
			// An item with visible value 0 or the hidden flag contributes nothing, not even its
			// nested columns.
			if (item.getVisibleValue() == 0 || item.isHidden()) {
				continue;
			}
			if (item instanceof EntryFieldGroupAp) {
				EntryFieldGroupAp group = (EntryFieldGroupAp) item;
				cols.add(group.createControl(orderAndFilter));
			} else {
				// Any non-group item must be an EntryFieldAp, or this cast throws
				// ClassCastException.
				EntryFieldAp fldAp = (EntryFieldAp) item;
				List<Object> newCols = fldAp.createColumns();
				this.createOrderAndFilterColumn(newCols, orderAndFilter);
				cols.addAll(newCols);
			}
		}
		return cols;
	}

	private void createOrderAndFilterColumn(List<Object> cols, int orderAndFilter) {
		if (cols == null || cols.isEmpty()) {
			return;
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> col = (Map<String, Object>) cols.get(0);
		// 1 turns filter and sort off, and any other value, such as the 0 from createControl(),
		// turns both on.
		switch (orderAndFilter) {
			case 1:
				col.put(FILTER, false);
				col.put(SORT, false);
				break;
			default:
				col.put(FILTER, true);
				col.put(SORT, true);
				break;
		}
	}

}
