/*
 * Tree-list plugin declaring createTreeListView without @Override or a super call; the handler
 * receives the creation event and returns without acting on it.
 */
package kd.bos.plugin.sample.bill.list.template;

import kd.bos.list.events.CreateTreeListViewEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;

/** 
 * 界面初始化事件，创建树列表视图
 * <p>注意</p>
 * <p>继承createTreeListView方法，可以自定义实现树列表视图。</p>
 */
public class CreateTreeListView extends AbstractTreeListPlugin {

	public void createTreeListView(CreateTreeListViewEvent evt) {
		// 界面统一对象为:CreateTreeListViewEvent
	}
}
