/*
 * Receives requests to load a node's children for one tree view. registerListener adds this plugin
 * as the tree's node query listener. queryTreeNodeChildren reads the requested node id when the
 * event source has the tree key.
 */
package kd.bos.plugin.sample.dynamicform.pcform.control.template;

import java.util.EventObject;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 树视图 异步加载子节点
 * 
 *
 */
public class TreeViewQueryTreeNodeChildren extends AbstractFormPlugin implements TreeNodeQueryListener {

	private static final String KEY_TREEVIEW1 = "treeviewap1";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		TreeView treeView = this.getView().getControl(KEY_TREEVIEW1);
		treeView.addTreeNodeQueryListener(this);
	}

	@Override
	public void queryTreeNodeChildren(TreeNodeEvent evt) {
		Control source = (Control) evt.getSource();
		if (StringUtils.equals(source.getKey(), KEY_TREEVIEW1)) {
			// The id is cast to String, so an id of another type throws ClassCastException.
			String nodeId = (String) evt.getNodeId();
			
		}
	}
}
