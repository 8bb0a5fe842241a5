/*
 * Drives the client-side list of picked items on a mobile F7 selector. addItems and removeItem
 * forward their arguments to the client control. removeItem first raises a remove event to each
 * registered listener, and turns any exception into an error notification instead of letting it
 * propagate.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.list.events.F7SelectedListRemoveEvent;
import kd.bos.list.events.F7SelectedListRemoveListener;

public class MobF7SelectedList extends AbstractList {

	private static final String MOB_F7_SELECTED_LIST_0 = "MobF7SelectedList_0";
	private static final String BOS_FORM_CORE = "bos-form-core";
	private static final String ADD_ITEMS = "addItems";
	private static final String REMOVE_ITEM = "removeItem";
	protected List<F7SelectedListRemoveListener> f7SelectedListRemoveListeners = new ArrayList<>();
	
	public void addF7SelectedListRemoveListener(F7SelectedListRemoveListener listener) {
		f7SelectedListRemoveListeners.add(listener);
	}
	
	public void addItems(List<Object> items) {
        clientViewProxy.invokeControlMethod(getKey(), ADD_ITEMS, items);
    }
	
	public void removeItem(Object param) {
		try {
			for (F7SelectedListRemoveListener clickListener : this.f7SelectedListRemoveListeners) {
				// Each listener gets its own event object carrying the same removed item.
				F7SelectedListRemoveEvent evt = new F7SelectedListRemoveEvent(this,param);
				clickListener.RemoveClick(evt);
			}
			// The client removal runs only after every listener has returned. A throwing listener
			// skips it and ends in the error notification below.
			clientViewProxy.invokeControlMethod(getKey(), REMOVE_ITEM, param);
		} catch (Exception e) {
			getView().showErrorNotification(String.format(ResManager.loadKDString("删除失败,失败原因：%s", MOB_F7_SELECTED_LIST_0, BOS_FORM_CORE), e.getMessage()));
		}
	}
	
	public void onClose() {
		// Closes the whole view, not only this list.
		view.close();
	}
	
}
