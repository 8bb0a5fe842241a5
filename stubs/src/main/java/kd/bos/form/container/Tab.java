// Stand-in for the platform's Tab: a tab container that activates pages on the client, keeps the current page and tells listeners of selections and closes.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.TabCloseEvent;
import kd.bos.form.control.events.TabCloseListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class Tab extends Container {

	private List<TabSelectListener> tabSelectListeners = new ArrayList<>();

	private List<TabCloseListener> tabCloseListeners = new ArrayList<>();

	@KSMethod
	public void addTabSelectListener(TabSelectListener listener) {
		tabSelectListeners.add(listener);
	}

	@KSMethod
	public void addTabCloseListener(TabCloseListener listener) {
		tabCloseListeners.add(listener);
	}

	/**
	 * Shows the given page on the client and keeps it as the current one.
	 */
	@KSMethod
	public void activeTab(String tabKey) {
		clientViewProxy.invokeControlMethod(getKey(), "activeTab", tabKey);
		postBack(tabKey);
	}

	/**
	 * The key of the page shown last, or null when none was shown or posted yet.
	 */
	@KSMethod
	public String getCurrentTab() {
		Object state = clientViewProxy.getViewState(getKey());
		return state == null ? null : state.toString();
	}

	/**
	 * Selects a page: it is activated and the select listeners are told.
	 */
	@KSMethod
	public void selectTab(String tabKey) {
		activeTab(tabKey);
		TabSelectEvent evt = new TabSelectEvent(this, tabKey);
		for (TabSelectListener listener : tabSelectListeners) {
			listener.tabSelected(evt);
		}
	}

	/**
	 * Called when pages are closed on the client; the close listeners are told.
	 */
	public void tabClose(List<String> tabKeys) {
		TabCloseEvent evt = new TabCloseEvent(this, tabKeys);
		for (TabCloseListener listener : tabCloseListeners) {
			listener.tabClose(evt);
		}
	}

	/**
	 * An item of a page's bar was clicked: the arguments hold its "itemKey" (the page) and "operationKey".
	 */
	public void itemClick(Map<String, Object> args) {
		ItemClickEvent evt = new ItemClickEvent(this, args);
		for (ItemClickListener listener : itemClickListeners) {
			listener.itemClick(evt);
		}
	}
}
