/*
 * Subscribes to enter events on one search control and offers getSearchList as the place where a
 * result list for a search event is built. search itself takes no action.
 */
package kd.bos.plugin.sample.dynamicform.pcform.control.template;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.Search;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 搜索控件 获取搜索列表
 * 
 *
 */
public class SearchGetSearchList extends AbstractFormPlugin implements SearchEnterListener {

	private static final String KEY_SEARCH = "searchap";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		Search search = this.getView().getControl(KEY_SEARCH);
		search.addEnterListener(this);
	}

	@Override
	public void search(SearchEnterEvent evt) {

	}
	
	/**
	 * 获取搜索列表
	 */
	public List<String> getSearchList(SearchEnterEvent evt) {
		// A new empty list is returned on every call; evt is not read.
		List<String> list = new ArrayList<String>();
		// 填充搜索列表
		return list;
	}
}
