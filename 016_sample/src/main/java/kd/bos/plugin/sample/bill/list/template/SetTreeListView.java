/*
 * Tree-list plugin overriding setTreeListView; calling super hands the view to the base class
 * unchanged, and nothing else is done.
 */
package kd.bos.plugin.sample.bill.list.template;

import kd.bos.list.ITreeListView;
import kd.bos.list.plugin.AbstractTreeListPlugin;

/** 
 * 界面初始化事件，创建所在的树列表视图对象。
 * <p>注意</p>
 * <p>继承该方法可以实现自定义树列表视图。</p>
 */
public class SetTreeListView extends AbstractTreeListPlugin {
	
	@Override
	public void setTreeListView(ITreeListView treeListView) {
		super.setTreeListView(treeListView);

	}

}
