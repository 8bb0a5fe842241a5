/*
 * Design-time description of a list card view that turns its stored settings into two outputs: a
 * client metadata map from createControl, and a runtime ListCardView from
 * setRuntimeSimpleProperties. Each property is a plain field whose starting value matches its
 * DefaultValueAttribute, so visibility, wrap, direction and toolbar location begin as declared.
 * When the control's key equals the generated card view id, the runtime control also receives the
 * whole client map. For that reason createControl has to carry every setting the client needs.
 */
package kd.bos.metadata.list;

import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.container.Container;
import kd.bos.list.ListCardView;
import kd.bos.metadata.form.ContainerAp;

public class ListCardViewAp extends ContainerAp<ListCardView> {
	/**
	 * 生成的List视图对应的默认id
	 */
	public final static String GENLISTID = "cardview";
	private boolean paginationHide;
	private boolean pullRefresh;
	private int layoutStyle = 1;
	private boolean pointer;

	private String direction= "row";

	@SimplePropertyAttribute
	@DefaultValueAttribute("row")
	public String getDirection() {
		return direction;
	}
	public void setDirection(String direction) {
		this.direction = direction;
	}

	private boolean wrap=true;

	@SimplePropertyAttribute(name="Wrap")
	@DefaultValueAttribute("true")
	public boolean isWrap() {
		return wrap;
	}
	public void setWrap(boolean warp) {
		this.wrap = warp;
	}
	@SimplePropertyAttribute(name = "Pointer")
	public boolean isPointer() {
		return pointer;
	}

	public void setPointer(boolean pointer) {
		this.pointer = pointer;
	}

	@SimplePropertyAttribute(name = "PaginationHide")
	public boolean isPaginationHide() {
		return paginationHide;
	}

	public void setPaginationHide(boolean paginationHide) {
		this.paginationHide = paginationHide;
	}

	@SimplePropertyAttribute(name = "PullRefresh")
	public boolean isPullRefresh() {
		return pullRefresh;
	}

	public void setPullRefresh(boolean pullRefresh) {
		this.pullRefresh = pullRefresh;
	}

	@Override
	@SimplePropertyAttribute
	@DefaultValueAttribute("default,lookup,init,new,edit,view,submit,audit")
	public String getVisible() {
		return visible;
	}
	
	/**
	 * "-1" means no explicit toolbar location, and createControl leaves out the tl entry for it
	 * and for blank values.
	 */
	private String toolbarLocation = "-1";

	@SimplePropertyAttribute(name = "ToolbarLocation")
	@DefaultValueAttribute("-1")
	public String getToolbarLocation() {
		return toolbarLocation;
	}

	public void setToolbarLocation(String toolbarLocation) {
		this.toolbarLocation = toolbarLocation;
	}

	private String pageType="";

	@SimplePropertyAttribute(name = "PageType")
	public String getPageType() {
		return pageType;
	}

	public void setPageType(String type) {
		pageType = type;
	}

	/**
	 * A null argument falls back to the full default state list rather than clearing visibility.
	 */
	@Override
	public void setVisible(String visible) {
		this.visible = visible == null ? "default,lookup,init,new,edit,view,submit,audit" : visible;
	}

	public ListCardViewAp() {
		visible = "default,lookup,init,new,edit,view,submit,audit";
	}

	@SimplePropertyAttribute
	public int getLayoutStyle() {
		return layoutStyle;
	}

	public void setLayoutStyle(int cols) {
		this.layoutStyle = cols;
	}


	private boolean showNoDataTip = true;

	@SimplePropertyAttribute(name = "ShowNoDataTip")
	@DefaultValueAttribute("true")
	public boolean isShowNoDataTip() {
		return showNoDataTip;
	}

	public void setShowNoDataTip(boolean showNoDataTip) {
		this.showNoDataTip = showNoDataTip;
	}

	/**
	 * Adds card-specific entries to the base map. Several flags are written only when they differ
	 * from their defaults: pr appears only when pull refresh is on, and shownodatatip only when
	 * the tip is turned off. The client must therefore read a missing key as the default.
	 */
	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "cardview");
		ctl.put("cardtype", "listcard");
		ctl.put("phide", paginationHide);
		ctl.put("rk", "rk");
		ctl.put("ls", layoutStyle);
		ctl.put("pt",getPageType());
		if (pullRefresh) {
			ctl.put("pr", pullRefresh);
		}
		ctl.put("dr", direction);
		ctl.put("wr", wrap);
		if(pointer){
			ctl.put("point",pointer);
		}
		if (StringUtils.isNotBlank(toolbarLocation) && !"-1".equals(toolbarLocation)) {
			ctl.put("tl", toolbarLocation);
		}
		if(!showNoDataTip){
			ctl.put("shownodatatip",showNoDataTip);
		}
		ctl.put("vi", getVisibleValue());
		return ctl;
	}

	@Override
	public ListCardView createRuntimeControl() {
		return new ListCardView();
	}

	@Override
	protected void setRuntimeSimpleProperties(Container ctl) {
		super.setRuntimeSimpleProperties(ctl);
		// Only the generated card view gets the whole client map as its client metadata; any other
		// key gets just the individual properties set below.
		if (GENLISTID.equals(getKey())) {
			ListCardView cardView = (ListCardView) ctl;
			cardView.setClientMeta(this.createControl());
		}
		ListCardView cardView = (ListCardView) ctl;
		cardView.setVisible(getVisibleValue());
		cardView.setPaginationHide(this.isPaginationHide());
		cardView.setPageType(this.getPageType());
		cardView.setShowNoDataTip(this.isShowNoDataTip());
	}

	

}
