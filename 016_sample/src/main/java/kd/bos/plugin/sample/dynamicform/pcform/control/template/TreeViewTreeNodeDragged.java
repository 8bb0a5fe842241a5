/*
 * Enables drag and drop on one tree view and receives each node move. registerListener adds this
 * plugin as the tree's drag listener, and beforeBindData turns on dragging and dropping before
 * data is bound. treeNodeDragged reads the moved node id, with its old and new parent ids, when
 * the source key matches.
 */
package kd.bos.plugin.sample.dynamicform.pcform.control.template;

import java.util.EventObject;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeDragEvent;
import kd.bos.form.control.events.TreeNodeDragListener;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 树视图 拖动
 * 
 *
 */
public class TreeViewTreeNodeDragged extends AbstractFormPlugin implements TreeNodeDragListener {

	private static final String KEY_TREEVIEW1 = "treeviewap1";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		TreeView treeView = this.getView().getControl(KEY_TREEVIEW1);
		treeView.addTreeNodeDragListener(this);
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		
		TreeView treeView = this.getView().getControl(KEY_TREEVIEW1);
		treeView.setDraggable(true);
		treeView.setDroppable(true);
	}

	@Override
	public void treeNodeDragged(TreeNodeDragEvent evt) {
		Control source = (Control) evt.getSource();
		if (StringUtils.equals(source.getKey(), KEY_TREEVIEW1)) {
			evt.getNodeId();
			evt.getFromParentId();
			evt.getToParentId();
		}
	}
}
