/*
 * Labels the base control map with the client type "treeview", and returns a new TreeView for run
 * time.
 */
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.TreeView;
import kd.bos.metadata.form.ControlAp;

/**
 * Design-time description of a tree of nodes.
 */
public class TreeViewAp extends ControlAp<TreeView> {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		// This is put after the base map is built, so it takes precedence.
		ctl.put("type", "treeview");
		return ctl;
	}

	@Override
	protected TreeView createRuntimeControl() {
		return new TreeView();
	}
}
