/*
 * Tree-list plugin whose initTreeToolbar override delegates to the base class and adds no toolbar
 * setup.
 */
package kd.bos.plugin.sample.bill.list.template;

import java.util.EventObject;

import kd.bos.list.plugin.AbstractTreeListPlugin;

/** 
 * 初始化树工具栏。 
 */
public class InitTreeToolbar extends AbstractTreeListPlugin {
	
	@Override
	public void initTreeToolbar(EventObject args) {
		super.initTreeToolbar(args);

	}

}
