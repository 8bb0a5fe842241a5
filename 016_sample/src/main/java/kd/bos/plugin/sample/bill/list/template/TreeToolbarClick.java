/*
 * Tree-list plugin whose treeToolbarClick override only delegates the click event to the base
 * class.
 */
package kd.bos.plugin.sample.bill.list.template;

import java.util.EventObject;

import kd.bos.list.plugin.AbstractTreeListPlugin;

/** 
 * 树工具栏点击事件。 
 */
public class TreeToolbarClick extends AbstractTreeListPlugin {
	
	@Override
	public void treeToolbarClick(EventObject args) {
		super.treeToolbarClick(args);

	}

}
