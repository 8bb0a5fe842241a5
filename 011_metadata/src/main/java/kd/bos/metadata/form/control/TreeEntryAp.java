package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.form.control.TreeEntryGrid;

/**
 * Design-time description of the grid of a tree entry: its rows form a tree by their parent row.
 */
public class TreeEntryAp extends EntryAp {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "treeentrygrid");
		return ctl;
	}

	@Override
	protected Container createRuntimeControl() {
		return new TreeEntryGrid();
	}
}
