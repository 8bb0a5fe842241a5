package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.container.Container;
import kd.bos.form.control.EntryGrid;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.rule.FormRule;

/**
 * Design-time description of an entry grid: it shows the entry entity named by entryId, its
 * children are the columns (entry fields and groups of them), and it carries the layout's rules
 * on the entry.
 */
public class EntryAp extends ContainerAp<EntryGrid> {

	private String entryId;
	private EntryEntity entry;
	private List<FormRule> rules = new ArrayList<>();
	private List<String> subEntryGrids;
	private boolean showSeq = true;
	private boolean showSelChexkbox = true;
	private String rowHeight;
	private String maxRowHeight;
	private boolean autoRowHeight;

	@SimplePropertyAttribute
	public String getEntryId() {
		return entryId;
	}

	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}

	/**
	 * The bound entry; set when the form is bound to its entity metadata.
	 */
	public EntryEntity getEntry() {
		return entry;
	}

	public void setEntry(EntryEntity entry) {
		this.entry = entry;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = FormRule.class)
	public List<FormRule> getRules() {
		return rules;
	}

	/**
	 * Keys of the grids of the entries below this one, refreshed with its rows.
	 */
	public List<String> getSubEntryGrids() {
		return subEntryGrids;
	}

	public void setSubEntryGrids(List<String> subEntryGrids) {
		this.subEntryGrids = subEntryGrids;
	}

	@SimplePropertyAttribute(name = "ShowSeq")
	@DefaultValueAttribute("true")
	public boolean isShowSeq() {
		return showSeq;
	}

	public void setShowSeq(boolean showSeq) {
		this.showSeq = showSeq;
	}

	@SimplePropertyAttribute(name = "ShowSelChexkbox")
	@DefaultValueAttribute("true")
	public boolean isShowSelChexkbox() {
		return showSelChexkbox;
	}

	public void setShowSelChexkbox(boolean showSelChexkbox) {
		this.showSelChexkbox = showSelChexkbox;
	}

	@SimplePropertyAttribute
	public String getRowHeight() {
		return rowHeight;
	}

	public void setRowHeight(String rowHeight) {
		this.rowHeight = rowHeight;
	}

	@SimplePropertyAttribute
	public String getMaxRowHeight() {
		return maxRowHeight;
	}

	public void setMaxRowHeight(String maxRowHeight) {
		this.maxRowHeight = maxRowHeight;
	}

	@SimplePropertyAttribute(name = "AutoRowHeight")
	public boolean isAutoRowHeight() {
		return autoRowHeight;
	}

	public void setAutoRowHeight(boolean autoRowHeight) {
		this.autoRowHeight = autoRowHeight;
	}

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "entrygrid");
		ctl.put("entry", entry == null ? getKey() : entry.getKey());
		ctl.put("showSeq", isShowSeq());
		ctl.put("selchexkbox", isShowSelChexkbox());
		if (getRowHeight() != null) {
			ctl.put("rh", getRowHeight());
		}
		return ctl;
	}

	/**
	 * The grid's columns: the entry fields' columns and the groups of them, under "columns".
	 */
	@Override
	protected void createChildControls(Map<String, Object> ctl) {
		List<Object> columns = new ArrayList<>();
		for (ControlAp<?> item : getItems()) {
			if (item instanceof EntryFieldAp) {
				columns.addAll(((EntryFieldAp) item).createColumns());
			} else {
				columns.add(item.createControl());
			}
		}
		ctl.put("columns", columns);
	}

	@Override
	protected Container createRuntimeControl() {
		return new EntryGrid();
	}

	@Override
	protected void setRuntimeSimpleProperties(Container ctl) {
		super.setRuntimeSimpleProperties(ctl);
		if (ctl instanceof EntryGrid) {
			EntryGrid grid = (EntryGrid) ctl;
			grid.setEntryKey(entry == null ? getKey() : entry.getKey());
			grid.setSubEntryGrids(subEntryGrids);
			grid.setRuleCount(rules.size() + (entry == null ? 0 : entry.getRules().size()));
		}
	}
}
