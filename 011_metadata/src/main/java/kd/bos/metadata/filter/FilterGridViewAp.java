/*
 * Describes a filter panel container and turns it into a runtime filter grid view. Visibility
 * defaults to the full list of form states, both in the constructor and when null is set. When
 * runtime children are built, each custom filter column is flagged as a common filter column and
 * its runtime control is added to the container's item list. createChildControls is left empty, so
 * no child entries are written into the client control map.
 */
package kd.bos.metadata.filter;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.filter.FilterGridView;
import kd.bos.form.ClientControlTypes;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;

/**
 * 过滤面板-过滤列集合面板基础元数据类
 *
 */
public class FilterGridViewAp extends ContainerAp<FilterGridView>
{
	public static final String GENLISTID = "filtergridview";
	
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
		// A null value falls back to the full default state list.
		this.visible = visible == null ? "default,lookup,init,new,edit,view,submit,audit" : visible;
	}
	
	public FilterGridViewAp(){
		this.visible = "default,lookup,init,new,edit,view,submit,audit";
	}
	
	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		// Replaces any type set by the superclass map so the client renders a filter grid view.
		ctl.put("type",ClientControlTypes.FilterGridView);
		return ctl;
	}
	
	@Override
	protected void createChildControls(Map<String, Object> ctl){
	}
	
	@Override
	protected void buildRuntimeChildControls(Container ctl){
		Container con = ctl;
		List<Control> items = con.getItems();
		for(ControlAp<?> ctlAp : this.getItems()){
			// The flag is set before buildRuntimeControl runs, so the built column can reflect it.
			if(ctlAp instanceof CustomFilterColumnAp)
				((CustomFilterColumnAp) ctlAp).setCommonFilterColumn(true);
			items.add(ctlAp.buildRuntimeControl());
		}
	}

	@Override
	protected FilterGridView createRuntimeControl(){
		FilterGridView view = new FilterGridView();
		// Carries this metadata's visibility over to the runtime view.
		view.setVisible(getVisibleValue());
		return view;
	}
}
