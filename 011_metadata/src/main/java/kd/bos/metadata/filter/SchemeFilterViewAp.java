/*
 * Describes the panel that holds the scheme filter columns, and builds its client map and runtime
 * SchemeFilterView. Visibility defaults to the full comma-separated state list, and the runtime
 * view takes the result of getVisibleValue.
 */
package kd.bos.metadata.filter;

import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.filter.SchemeFilterView;
import kd.bos.form.ClientControlTypes;
import kd.bos.metadata.form.ContainerAp;

/**
 * 过滤面板-方案过滤列集合面板
 *
 */
public class SchemeFilterViewAp extends ContainerAp<SchemeFilterView>
{
	public static final String GENLISTID = "schemefilterview";
	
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
		// A null argument stores the default state list again, so the field does not become null.
		this.visible = visible == null ? "default,lookup,init,new,edit,view,submit,audit" : visible;
	}
	
	public SchemeFilterViewAp(){
		this.visible = "default,lookup,init,new,edit,view,submit,audit";
	}
	
	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type",ClientControlTypes.SchemeFilterView);
		return ctl;
	}
	
	@Override
	protected void createChildControls(Map<String, Object> ctl){
	}
	
	@Override
	protected SchemeFilterView createRuntimeControl(){
		SchemeFilterView view = new SchemeFilterView();
		view.setVisible(getVisibleValue());
		return view;
	}
}
