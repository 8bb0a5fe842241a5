/*
 * Tree-list plugin whose treeNodeClick override passes the click to the base class and adds
 * nothing.
 */
package kd.bos.plugin.sample.bill.list.template;

import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;

/** 
 * 树列表选中节点的单击事件。
 */
public class TreeNodeClick extends AbstractTreeListPlugin {
	
	@Override
	public void treeNodeClick(TreeNodeEvent args) {
		super.treeNodeClick(args);

	}
}
