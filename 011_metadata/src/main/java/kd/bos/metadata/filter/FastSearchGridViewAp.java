/*
 * Describes the fast-search grid view of the filter panel as metadata, and turns it into a client
 * map and a runtime control. Visibility starts as the full comma-separated state list, and the
 * setter restores that list on null. The client map gets a type tag and no child entries. The
 * runtime view takes the result of getVisibleValue.
 */
package kd.bos.metadata.filter;

import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.filter.FastSearchGridView;
import kd.bos.form.ClientControlTypes;
import kd.bos.metadata.form.ContainerAp;

/**
 * 监管过滤面板-搜索过滤
 *
 */
public class FastSearchGridViewAp extends ContainerAp<FastSearchGridView>
{
	public static final String GENLISTID = "fastsearchgridview";

	@Override
	@SimplePropertyAttribute
	@DefaultValueAttribute("default,lookup,init,new,edit,view,submit,audit")
	public String getVisible()
	{
		return visible;
	}

	@Override
	public void setVisible(String visible)
	{
		// Null restores the default list, so setVisible(null) stores
		// "default,lookup,init,new,edit,view,submit,audit" again instead of null.
		this.visible = visible == null ? "default,lookup,init,new,edit,view,submit,audit" : visible;
	}
	
	public FastSearchGridViewAp(){
		this.visible = "default,lookup,init,new,edit,view,submit,audit";
	}
	
	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type",ClientControlTypes.FastSearchGridView);
		return ctl;
	}
	
	/**
	 * The body is empty, so any call adds no child entries to the client map, whatever items the
	 * metadata holds.
	 */
	@Override
	protected void createChildControls(Map<String, Object> ctl){
	}
	
	@Override
	protected FastSearchGridView createRuntimeControl(){
		FastSearchGridView view = new FastSearchGridView();
		view.setVisible(getVisibleValue());
		return view;
	}
}
