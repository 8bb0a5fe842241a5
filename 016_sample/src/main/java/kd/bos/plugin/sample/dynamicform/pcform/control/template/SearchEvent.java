/*
 * Registers this plugin as the enter listener of one search control in registerListener, so each
 * search the user submits there reaches search, which takes no action on it.
 */
package kd.bos.plugin.sample.dynamicform.pcform.control.template;

import java.util.EventObject;

import kd.bos.form.control.Search;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 搜索控件 搜索
 * 
 *
 */
public class SearchEvent extends AbstractFormPlugin implements SearchEnterListener {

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
}
