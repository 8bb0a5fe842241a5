/*
 * Design-time description of a list grid that produces the client grid map and configures a
 * runtime ListGridView. Before copying its settings, setRuntimeSimpleProperties scans the decimal
 * columns among its direct items. It turns off totals on those bound to base data reference fields
 * and reports them all in one error on the entity metadata. The remaining settings are then
 * copied, with three special cases: the detail form id is translated to an entity number, client
 * rules are built into entity rules, and toolbar location and select info are passed on only when
 * not at their defaults. Child controls are not added to the client map.
 */
package kd.bos.metadata.list;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.rule.ClientBR;
import kd.bos.form.container.Container;
import kd.bos.list.ListGridView;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.businessfield.IBasedataField;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.rule.ClientRule;

public class ListGridViewAp extends ContainerAp<ListGridView> {
	/**
	 * 生成的List视图对应的默认id
	 */
	public final static String GENLISTID = "gridview";

    private String toolbarLocation = "-1";

    @SimplePropertyAttribute(name = "ToolbarLocation")
	@DefaultValueAttribute("-1")
    public String getToolbarLocation() {
        return this.toolbarLocation;
    }

    public void setToolbarLocation(String toolbarLocation) {
        this.toolbarLocation = toolbarLocation;
    }

	private boolean showSelectInfo = true;

	@SimplePropertyAttribute(name = "ShowSelectInfo")
	@DefaultValueAttribute("true")
	public boolean isShowSelectInfo() {
		return showSelectInfo;
	}

	public void setShowSelectInfo(boolean showSelectInfo) {
		this.showSelectInfo = showSelectInfo;
	}

	/**
	 * Starts empty, but a setter call can replace it with null; createControl and
	 * setRuntimeSimpleProperties both check for that.
	 */
	private List<ClientRule> clientRules = new ArrayList<ClientRule>();
	private boolean paginationHide;
	@CollectionPropertyAttribute(collectionItemPropertyType = ClientRule.class)
	public List<ClientRule> getClientRules() {
		return clientRules;
	}

	public void setClientRules(List<ClientRule> clientRules) {
		this.clientRules = clientRules;
	}
	@SimplePropertyAttribute(name = "PaginationHide")
	public boolean isPaginationHide() {
		return paginationHide;
	}

	public void setPaginationHide(boolean paginationHide) {
		this.paginationHide = paginationHide;
	}

	public ListGridViewAp() {
		this.visible = "default,lookup,init,new,edit,view,submit,audit";
	}
	
	private boolean showSelCheckbox = true;
	private String rowHeight;
	private String maxRowHeight;
	private boolean autoRowHeight;
	private String headHeight;
	private boolean detailEntry;
	private String formDetailId;
	private String formDetailHeight;
	private int orderAndFilter;
	 
	@SimplePropertyAttribute(name = "ShowSelCheckbox")
	@DefaultValueAttribute("true")
	public boolean isShowSelCheckbox() {
		return this.showSelCheckbox;
	}
	
	public void setShowSelCheckbox(boolean showSelCheckbox) {
		this.showSelCheckbox = showSelCheckbox;
	}
	
	@Override
	@SimplePropertyAttribute
	@DefaultValueAttribute("default,lookup,init,new,edit,view,submit,audit")
	public String getVisible() {
		return this.visible;
	}

	/**
	 * A null argument falls back to the full default state list.
	 */
	@Override
	public void setVisible(String visible) {
		this.visible = visible == null ? "default,lookup,init,new,edit,view,submit,audit" : visible;
	}
	
	@SimplePropertyAttribute
	public String getRowHeight() {
		return this.rowHeight;
	}
	
	public void setRowHeight(String rowHeight) {
		this.rowHeight = rowHeight;
	}
	
	@SimplePropertyAttribute
	public String getMaxRowHeight() {
		return this.maxRowHeight;
	}
	
	public void setMaxRowHeight(String maxRowHeight) {
		this.maxRowHeight = maxRowHeight;
	}
	
	@SimplePropertyAttribute(name = "AutoRowHeight")
	public boolean isAutoRowHeight() {
		return this.autoRowHeight;
	}
	
	public void setAutoRowHeight(boolean autoRowHeight) {
		this.autoRowHeight = autoRowHeight;
	}
	
	@SimplePropertyAttribute
	public String getHeadHeight() {
		return this.headHeight;
	}
	
	public void setHeadHeight(String headHeight) {
		this.headHeight = headHeight;
	}
	
	@SimplePropertyAttribute(name = "DetailEntry")
	public boolean isDetailEntry() {
		return this.detailEntry;
	}
	
	public void setDetailEntry(boolean detailEntry) {
		this.detailEntry = detailEntry;
	}
	
	@SimplePropertyAttribute
	public String getFormDetailId() {
		return this.formDetailId;
	}
	
	public void setFormDetailId(String formDetailId) {
		this.formDetailId = formDetailId;
	}
	
	@SimplePropertyAttribute
	public String getFormDetailHeight() {
		return this.formDetailHeight;
	}
	
	public void setFormDetailHeight(String formDetailHeight) {
		this.formDetailHeight = formDetailHeight;
	}
	
	@SimplePropertyAttribute(name = "OrderAndFilter")
	public int getOrderAndFilter() {
		return this.orderAndFilter;
	}
	
	public void setOrderAndFilter(int orderAndFilter) {
		this.orderAndFilter = orderAndFilter;
	}

	private String pageType="";
	
	public void setPageType(String type)
	{
		this.pageType=type;
	}
	
	@SimplePropertyAttribute(name = "PageType")
	public String getPageType()
	{
		return this.pageType;
	}

	/**
	 * Marks the control as a grid and fixes the row key and sequence field names. The rules entry
	 * is written only when the client rule list is not null.
	 */
	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "grid");
		ctl.put("phide", paginationHide);
		ctl.put("rk", "rk");
		ctl.put("seq", "fseq");
		ctl.put("pt", getPageType());
		if (clientRules != null)
			ctl.put("rules", clientRules);
		 
		return ctl;
	}

	@Override
	protected ListGridView createRuntimeControl() {
		return new ListGridView();
	}

	@Override
	protected void setRuntimeSimpleProperties(Container ctl) {

		// 基础资料引用字段不支持合计，取消其合计设置并记录错误
		Set<String> listFields = new HashSet<>();
		List<ControlAp<?>> items = getItems();
		for (ControlAp<?> ctlAp : items) {
			if (ctlAp instanceof DecimalListColumnAp) {
				DecimalListColumnAp listColumnAp = (DecimalListColumnAp) ctlAp;
				// Only the part of the field id before the first dot is looked up, so a column
				// bound to "customer.name" is checked against the customer field.
				EntityItem<?> entityItem = this.formMetadata.getEntityMetadata()
						.getFieldByKey(listColumnAp.getListFieldId().split("\\.")[0]);
				// A summary value of 1 is reset to 0 only for base data fields. The column name is
				// added wrapped in localized quote marks, and the set keeps each name once.
				if (listColumnAp.getSummary() == 1
						&& entityItem instanceof IBasedataField) {
					listFields.add(ResManager.loadKDString("“", "Sign_0", "bos-metadata", new Object[0]) + listColumnAp.getName()
							+ ResManager.loadKDString("”", "Sign_1", "bos-metadata", new Object[0]));
					listColumnAp.setSummary(0);
				}
			}
		}
		// All affected columns go into a single error, with names joined by a localized separator;
		// because a HashSet is used, their order in the message is not fixed.
		if (!listFields.isEmpty()) {
			this.formMetadata.getEntityMetadata()
					.addError(new ErrorInfo(String.format(ResManager.loadKDString("列表引用字段%s不支持合计，请更改配置。", "ListGridViewAp_0", "bos-metadata", new Object[0]),
							String.join(ResManager.loadKDString("、", "Sign_2", "bos-metadata", new Object[0]), listFields))));
		}

		super.setRuntimeSimpleProperties(ctl);

		ListGridView gridView = (ListGridView) ctl;
		gridView.setVisible(this.getVisibleValue());
		gridView.setPaginationHide(this.isPaginationHide());
		gridView.setShowSelCheckbox(this.isShowSelCheckbox());
		gridView.setAutoRowHeight(this.isAutoRowHeight());
		gridView.setRowHeight(this.getRowHeight());
		gridView.setMaxRowHeight(this.getMaxRowHeight());
		gridView.setHeadHeight(this.getHeadHeight());
		gridView.setDetailEntry(this.isDetailEntry());
		gridView.setPageType(this.getPageType());
		// The stored detail form id is converted to an entity number through MetadataDao, and a
		// blank id leaves the runtime value unset.
		if (StringUtils.isNotBlank(getFormDetailId())) {
			gridView.setFormDetailId(MetadataDao.getEntityNumberById(this.getFormDetailId()));
		}
		gridView.setFormDetailHeight(this.getFormDetailHeight());
		gridView.setOrderAndFilter(this.getOrderAndFilter());
		if (this.getClientRules() != null) {
			List<ClientBR> eRules = new ArrayList<>();
			// Each design rule is built into a ClientBR with a null argument, keeping the order of
			// the list.
			for (ClientRule rule : clientRules) {
				eRules.add(rule.buildEntityRule(null));
			}
			gridView.setClientRules(eRules);
		}
		// "-1" or a blank value means no explicit location, so nothing is set on the runtime
		// control.
		if (StringUtils.isNotBlank(toolbarLocation) && !"-1".equals(toolbarLocation)) {
			gridView.setToolbarLocation(toolbarLocation);
		}
		// Only a false value is pushed; when select info is shown, the runtime control is left as
		// it is.
		if (!showSelectInfo) {
			gridView.setShowSelectInfo(false);
		}
	}

	/**
	 * Overrides the base step with nothing, so no child control entries are added to the grid's
	 * map here.
	 */
	@Override
	protected void createChildControls(Map<String, Object> ctl) {

	}
}
