package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.container.Container;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.script.annotations.KSMethod;

public class Search extends Container {

	private int showModel;

	/**
	 *  参见 {@link ShowModel}
	 */
	@SimplePropertyAttribute(name = "ShowModel")
	public int getShowModel() {
		return showModel;
	}

	/**
	 * 搜索框模式 参见 {@link ShowModel}
	 * @param showModel
	 */
	public void setShowModel(int showModel) {
		this.showModel = showModel;
	}

	// 回车事件监听列表
	protected List<SearchEnterListener> searchEnterListeners = new ArrayList<SearchEnterListener>();

	protected List<ItemClickListener> itemClickListeners = new ArrayList<ItemClickListener>();

	@KSMethod
	@Override
	public void addClickListener(ClickListener clickListener) {
		super.addClickListener(clickListener);
	}

	public void addEnterListener(SearchEnterListener searchEnterListener) {
		this.searchEnterListeners.add(searchEnterListener);
	}

	@KSMethod
	@Override
	public void addItemClickListener(ItemClickListener itemClickListener) {
		itemClickListeners.add(itemClickListener);
	}

	@Override
	public void click() {
		super.click();
	}

	public void itemClick(Map<String, Object> args) {
		ItemClickEvent itemClickEvent = new ItemClickEvent(this, args);
		for (ItemClickListener listener : this.itemClickListeners) {
			listener.itemClick(itemClickEvent);
		}
	}

	/**
	 * A null argument list fires no event. An empty list fires an empty keyword. A String first
	 * element is used as the keyword; otherwise the whole list is taken as the search fields.
	 */
	public void search(List<?> args) {
		if (args == null) {
			return;
		}
		SearchEnterEvent searchEnterEvent = null;
		if (args.isEmpty()) {
			searchEnterEvent = new SearchEnterEvent(this, "");
		}
		else {
			// Only the first element's type is checked; the unchecked cast assumes every element
			// is a search field map.
			searchEnterEvent = args.get(0) instanceof String ? new SearchEnterEvent(this, (String) args.get(0))
					: new SearchEnterEvent(this, (List) args);
		}
		for (SearchEnterListener listener : this.searchEnterListeners) {
			listener.search(searchEnterEvent);
		}
	}

	
	@KSMethod
	public void getSearchResultList(String key) {
		SearchEnterEvent searchEnterEvent = new SearchEnterEvent(this, key);
		for (SearchEnterListener listener : this.searchEnterListeners) {
			// Mode 3 asks each listener for the complex search list. Each listener's result is
			// sent separately, so the last listener's items end up on the client.
			if (this.getShowModel() == 3) {
				this.clientViewProxy.invokeControlMethod(this.key, "setAutoCompleteItems",
						listener.getComPlexSearchList(searchEnterEvent));
			} else {
				this.clientViewProxy.invokeControlMethod(this.key, "setAutoCompleteItems",
						listener.getSearchList(searchEnterEvent));
			}
		}
	}
	
	/**
	 * 获取搜索框内容
	 * @return 搜索内容
	 */
	@KSMethod
	public String getSearchKey() {
		return (String) this.clientViewProxy.getViewState(this.getKey());
	}
	
	/**
	 * 设置搜索框内容
	 * @param text 搜索的内容
	 */
	@KSMethod
	public void setSearchKey(String text) {
		// The value is posted back first and then set on the client field.
		super.postBack(text);
		this.clientViewProxy.setFieldProperty(this.getKey(), "v", text);
	}
	
}
