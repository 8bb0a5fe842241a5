/*
 * A tree-list plugin whose one private method fetches the form view, the getView() result cast to
 * IListView, and the tree list view.
 */
package kd.bos.plugin.sample.bill.list.bizcase;

import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.plugin.AbstractTreeListPlugin;

public class TreeListViewSample extends AbstractTreeListPlugin {

	private void getListView() {
		IFormView iFormView = this.getView();
		IListView listview  = (IListView)this.getView();
		ITreeListView iTreeListView = this.getTreeListView();
	}

}
