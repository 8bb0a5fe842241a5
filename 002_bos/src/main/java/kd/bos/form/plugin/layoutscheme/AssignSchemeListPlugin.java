/*
 * Narrows the assignment list to the layout scheme whose id the opening page passes as the custom
 * parameter rowPkId, added to the list's existing filters.
 */
package kd.bos.form.plugin.layoutscheme;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

/**
 * 界面方案分配列表（分配查询）：只列出打开方（OrgConfigTreePlugin）以 rowPkId 传入的界面方案的分配
 */
public class AssignSchemeListPlugin extends AbstractListPlugin {

	@Override
	public void setFilter(SetFilterEvent e) {
		e.getQFilters().add(new QFilter("layoutschemeid", QCP.equals, getView().getFormShowParameter().getCustomParam("rowPkId")));
	}
}
