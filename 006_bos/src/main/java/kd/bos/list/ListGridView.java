/*
 * Holds the grid's display settings as plain fields behind getter and setter pairs, with no logic
 * between them; each getter but that of the client rules carries SimplePropertyAttribute. Setters
 * store values as given, with no check or conversion. Every field starts at its Java default
 * except showSelectInfo, which starts true.
 */
package kd.bos.list;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.container.Container;

/**
 * The grid of a list: its columns are its children; it carries how rows, pages and the head show,
 * the detail form opened from a row, and the client rules that style rows.
 */
public class ListGridView extends Container {

	/**
	 * Starts at zero until set.
	 */
	private int visible;
	private boolean paginationHide;
	private boolean showSelCheckbox;
	private boolean autoRowHeight;
	/**
	 * Row, maximum row and head heights are kept as text and never parsed or checked here.
	 */
	private String rowHeight;
	private String maxRowHeight;
	private String headHeight;
	private boolean detailEntry;
	private String pageType;
	/**
	 * Kept as a plain id string; nothing here checks that it names a form.
	 */
	private String formDetailId;
	private String formDetailHeight;
	/**
	 * An int rather than a flag; this class gives its values no meaning and passes them on as set.
	 */
	private int orderAndFilter;
	/**
	 * Null until set, since no list is created here; the getter hands back the list itself, so
	 * callers must check for null, and changes they make reach the grid.
	 */
	private java.util.List<kd.bos.entity.rule.ClientBR> clientRules;
	private String toolbarLocation;
	/**
	 * The only field that starts true, so selection info shows unless it is turned off.
	 */
	private boolean showSelectInfo = true;

	@SimplePropertyAttribute
	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	@SimplePropertyAttribute
	public boolean isPaginationHide() {
		return paginationHide;
	}

	public void setPaginationHide(boolean paginationHide) {
		this.paginationHide = paginationHide;
	}

	@SimplePropertyAttribute
	public boolean isShowSelCheckbox() {
		return showSelCheckbox;
	}

	public void setShowSelCheckbox(boolean showSelCheckbox) {
		this.showSelCheckbox = showSelCheckbox;
	}

	@SimplePropertyAttribute
	public boolean isAutoRowHeight() {
		return autoRowHeight;
	}

	public void setAutoRowHeight(boolean autoRowHeight) {
		this.autoRowHeight = autoRowHeight;
	}

	@SimplePropertyAttribute
	public String getRowHeight() {
		return rowHeight;
	}

	public void setRowHeight(String rowHeight) {
		this.rowHeight = rowHeight;
	}

	@SimplePropertyAttribute
	public String getMaxRowHeight() {
		return maxRowHeight;
	}

	public void setMaxRowHeight(String maxRowHeight) {
		this.maxRowHeight = maxRowHeight;
	}

	@SimplePropertyAttribute
	public String getHeadHeight() {
		return headHeight;
	}

	public void setHeadHeight(String headHeight) {
		this.headHeight = headHeight;
	}

	@SimplePropertyAttribute
	public boolean isDetailEntry() {
		return detailEntry;
	}

	public void setDetailEntry(boolean detailEntry) {
		this.detailEntry = detailEntry;
	}

	@SimplePropertyAttribute
	public String getPageType() {
		return pageType;
	}

	public void setPageType(String pageType) {
		this.pageType = pageType;
	}

	@SimplePropertyAttribute
	public String getFormDetailId() {
		return formDetailId;
	}

	public void setFormDetailId(String formDetailId) {
		this.formDetailId = formDetailId;
	}

	@SimplePropertyAttribute
	public String getFormDetailHeight() {
		return formDetailHeight;
	}

	public void setFormDetailHeight(String formDetailHeight) {
		this.formDetailHeight = formDetailHeight;
	}

	@SimplePropertyAttribute
	public int getOrderAndFilter() {
		return orderAndFilter;
	}

	public void setOrderAndFilter(int orderAndFilter) {
		this.orderAndFilter = orderAndFilter;
	}

	public java.util.List<kd.bos.entity.rule.ClientBR> getClientRules() {
		return clientRules;
	}

	public void setClientRules(java.util.List<kd.bos.entity.rule.ClientBR> clientRules) {
		this.clientRules = clientRules;
	}

	@SimplePropertyAttribute
	public String getToolbarLocation() {
		return toolbarLocation;
	}

	public void setToolbarLocation(String toolbarLocation) {
		this.toolbarLocation = toolbarLocation;
	}

	@SimplePropertyAttribute
	public boolean isShowSelectInfo() {
		return showSelectInfo;
	}

	public void setShowSelectInfo(boolean showSelectInfo) {
		this.showSelectInfo = showSelectInfo;
	}
}
