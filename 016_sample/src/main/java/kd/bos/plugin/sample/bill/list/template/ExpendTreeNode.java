/*
 * Tree-list plugin whose expendTreeNode override forwards the node event to the base class and
 * adds nothing after it.
 */
package kd.bos.plugin.sample.bill.list.template;

import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;

/** 
 * 树列表点击展开/闭合按钮事件。
 */
public class ExpendTreeNode extends AbstractTreeListPlugin {
	
	@Override
	public void expendTreeNode(TreeNodeEvent evt) {
		super.expendTreeNode(evt);

	}

}
