/*
 * Tree-list plugin overriding initializeTree; it delegates to the base class, so tree
 * initialisation is exactly the inherited behaviour.
 */
package kd.bos.plugin.sample.bill.list.template;

import java.util.EventObject;

import kd.bos.list.plugin.AbstractTreeListPlugin;

/** 
 * 界面初始化事件，初始化树控件。 
 * <p>注意</p>
 * <p>继承该方法执行初始化树控件的操作。</p>
 */
public class InitializeTree extends AbstractTreeListPlugin {
	
	@Override
	public void initializeTree(EventObject args) {
		super.initializeTree(args);

	}
}
