/*
 * Reacts to double clicks on nodes of one tree view. treeNodeDoubleClick is a method of
 * TreeNodeClickListener, so the addTreeNodeClickListener call in registerListener is what
 * subscribes it. It reads the node id when the source key matches.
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
 * 树视图 双击
 * 
 *
 */
public class TreeViewTreeNodeDoubleClick extends AbstractFormPlugin implements TreeNodeClickListener {

	private static final String KEY_TREEVIEW1 = "treeviewap1";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		TreeView treeView = this.getView().getControl(KEY_TREEVIEW1);
		treeView.addTreeNodeClickListener(this);
	}

	@Override
	public void treeNodeDoubleClick(TreeNodeEvent evt) {
		Control source = (Control) evt.getSource();
		// Only events from the tree key get through.
		if (StringUtils.equals(source.getKey(), KEY_TREEVIEW1)) {
			evt.getNodeId();

		}
	}
}
