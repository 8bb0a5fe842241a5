/*
 * Tree-list plugin whose refreshNode override forwards the refresh event to the base class and
 * adds no handling of its own.
 */
package kd.bos.plugin.sample.bill.list.template;

import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;

/** 
 * 树刷新节点事件，当树节点需要重新刷新内容时触发该事件。
 */
public class RefreshNode extends AbstractTreeListPlugin {
	
	@Override
	public void refreshNode(RefreshNodeEvent args) {
		super.refreshNode(args);

	}

}
