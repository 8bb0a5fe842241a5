/*
 * Models the list filter panel as metadata and builds its client map and its runtime
 * FilterContainer. setRuntimeSimpleProperties copies the title, visibility, quick search, default
 * collapse, compare-type config and tips onto the runtime control. Child building runs the
 * inherited build first. It then takes the custom columns under the first FilterGridViewAp child
 * and builds them a second time, as non-common columns, into the first SchemeFilterView among the
 * runtime children. quickSearchAll and defCollapse both start as true, which matches their
 * DefaultValueAttribute values.
 */
package kd.bos.metadata.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.Tips;
import kd.bos.filter.CompareTypeConfig;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.SchemeFilterView;
import kd.bos.form.ClientControlTypes;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.script.annotations.KSMethod;

/**
 * 过滤面板-容器基础元数据类
 *
 */
public class FilterContainerAp extends ContainerAp<FilterContainer>{
	public final static String GENLISTID = "_FilterContainer_";
	private boolean quickSearchAll = true;
	private boolean defCollapse = true;//是否默认收缩过滤面板
	
	@ComplexPropertyAttribute
	public CompareTypeConfig getCompareTypeConfig() {
		return compareTypeConfig;
	}

	public void setCompareTypeConfig(CompareTypeConfig compareTypeConfig) {
		this.compareTypeConfig = compareTypeConfig;
	}
	
	/**
	 * Java serialization skips this field because it is transient, but its getter still declares
	 * it as a complex property.
	 */
	private transient CompareTypeConfig compareTypeConfig;

	/**
	 * 自定义控件的提示
	 */
	private Tips ctlTips;
	
	/**
	 * 是否收缩
	 */
	@KSMethod
	@SimplePropertyAttribute(name = "DefCollapse")
	@DefaultValueAttribute("true")
	public boolean isDefCollapse() {
		return defCollapse;
	}

	@KSMethod
	public void setDefCollapse(boolean defCollapse) {
		this.defCollapse = defCollapse;
	}
	
	@ComplexPropertyAttribute
	public Tips getCtlTips() {
		return ctlTips;
	}

	public void setCtlTips(Tips ctlTips) {
		this.ctlTips = ctlTips;
	}

	@SimplePropertyAttribute(name = "QuickSearchAll")
	@DefaultValueAttribute("true")
	public boolean isQuickSearchAll() {
		return quickSearchAll;
	}

	public void setQuickSearchAll(boolean quickSearchAll) {
		this.quickSearchAll = quickSearchAll;
	}

	@Override
	public FilterContainer createRuntimeControl() {
		return new FilterContainer();
	}
	
	private String entityId;
	@SimplePropertyAttribute
	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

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
		this.visible = visible == null ? "default,lookup,init,new,edit,view,submit,audit" : visible;
	}
	
	public FilterContainerAp(){
		this.visible = "default,lookup,init,new,edit,view,submit,audit";
	}
	
	@Override
	protected void buildRuntimeChildControls(Container ctl){
		// The inherited build must run first, because the SchemeFilterView is then looked up among
		// ctl's items. The custom columns are appended to that view, not to ctl itself.
		super.buildRuntimeChildControls(ctl);
		List<CustomFilterColumnAp> custColAps = getCustomFilterColumnAp();
		if(custColAps == null || custColAps.isEmpty()){
			return;
		}
		SchemeFilterView schemeFilterView = getSchemeFilterView(ctl);
		if(schemeFilterView == null){
			return;
		}
		for(CustomFilterColumnAp custColAp : custColAps){
			// FilterGridViewAp builds this same column metadata with the common flag set to true.
			// The flag is reset to false here so that this second runtime copy is marked
			// non-common.
			custColAp.setCommonFilterColumn(false);
			Control column = custColAp.buildRuntimeControl();
			if(column != null)
				schemeFilterView.getItems().add(column);
		}
	}
	
	/**
	 * Checks only the direct children and returns the first match. A view nested deeper is not
	 * found, and the caller then adds nothing.
	 */
	private SchemeFilterView getSchemeFilterView(Container container){
		for(Control ctl : container.getItems()){
			if(ctl instanceof SchemeFilterView)
				return (SchemeFilterView)ctl;
		}
		return null;
	}
	
	/**
	 * Returns null when there is no FilterGridViewAp child, and an empty list when that child has
	 * no custom columns; the caller treats both as nothing to add. Only the first grid view child
	 * is scanned.
	 */
	private List<CustomFilterColumnAp> getCustomFilterColumnAp(){
		FilterGridViewAp viewAp = null;
		for(ControlAp<?> ctl : this.getItems()){
			if(ctl instanceof FilterGridViewAp){
				viewAp = (FilterGridViewAp)ctl;
				break;
			}
		}
		if(viewAp == null){
			return null;			
		}
		List<CustomFilterColumnAp> custColAps = new ArrayList<CustomFilterColumnAp>();
		for(ControlAp<?> ctl : viewAp.getItems()){
			if(ctl instanceof CustomFilterColumnAp)
				custColAps.add((CustomFilterColumnAp)ctl);
		}
		return custColAps;
	}
	
	@Override
	protected void setRuntimeSimpleProperties(Container ctl){
		super.setRuntimeSimpleProperties(ctl);
		FilterContainer filterContainer = (FilterContainer) ctl;
		filterContainer.setTitle(this.getName());
		filterContainer.setVisible(getVisibleValue());
		filterContainer.setQuickSearchAll(isQuickSearchAll());
		filterContainer.setDefCollapse(this.isDefCollapse());
		filterContainer.setCompareTypeConfig(getCompareTypeConfig());
		// Tips are copied only when they are set, so otherwise the runtime container keeps its own
		// value.
		if (this.getCtlTips() != null){
			filterContainer.setCtlTips(this.getCtlTips());
		}
	}

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type",ClientControlTypes.ListQueryPanel);
		// The collapse flag is written into the client map as defaultCollapse, next to the type
		// tag.
		ctl.put("defaultCollapse", this.isDefCollapse());
		return ctl;
	}
}
