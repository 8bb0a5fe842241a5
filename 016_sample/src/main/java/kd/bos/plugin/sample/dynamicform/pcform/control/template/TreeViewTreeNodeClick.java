/*
 * Reacts to single clicks on nodes of one tree view. registerListener adds this plugin as the
 * tree's node click listener, and treeNodeClick reads the clicked node id once the event source
 * key matches the tree.
 */
package kd.bos.plugin.sample.dynamicform.pcform.control.template;

import java.util.EventObject;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 树视图 单击
 * 
 *
 */
public class TreeViewTreeNodeClick extends AbstractFormPlugin implements TreeNodeClickListener {

	private static final String KEY_TREEVIEW1 = "treeviewap1";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		TreeView treeView = this.getView().getControl(KEY_TREEVIEW1);
		treeView.addTreeNodeClickListener(this);
	}

	@Override
	public void treeNodeClick(TreeNodeEvent evt) {
		Control source = (Control) evt.getSource();
		// Events whose source has any other key are skipped.
		if (StringUtils.equals(source.getKey(), KEY_TREEVIEW1)) {
			evt.getNodeId();

		}
	}
}
