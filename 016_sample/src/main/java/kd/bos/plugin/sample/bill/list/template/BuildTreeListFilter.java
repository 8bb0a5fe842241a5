/*
 * Tree-list plugin overriding buildTreeListFilter; it only passes the filter event to the base
 * class, so filtering behaves as in AbstractTreeListPlugin.
 */
package kd.bos.plugin.sample.bill.list.template;

import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;

/** 
 * 注册此事件，用户可过滤树。
 */
public class BuildTreeListFilter extends AbstractTreeListPlugin {
	
	@Override
	public void buildTreeListFilter(BuildTreeListFilterEvent args) {
		super.buildTreeListFilter(args);

	}

}
