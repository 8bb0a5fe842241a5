/*
 * Turns a report grid's designer metadata into the client grid configuration and the runtime
 * ReportList control. The designer-level properties (plugin class, data source, row heights,
 * paging, client rules) are exposed through property attributes so they can be persisted.
 * createControl builds the client map. At runtime, createRuntimeControl supplies an empty
 * ReportList, setRuntimeSimpleProperties copies the scalar properties and rules onto it, and
 * buildRuntimeChildControls converts visible child items into columns. A final pass in
 * buildRuntimeChildControls links each amount, price or quantity column to the field key of its
 * currency or unit column, using two maps filled while the columns are created.
 */
package kd.bos.metadata.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ColumnStyle;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.rule.ClientBR;
import kd.bos.form.container.Container;
import kd.bos.metadata.entity.businessfield.AmountField;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.businessfield.ItemClassField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.businessfield.OrgField;
import kd.bos.metadata.entity.businessfield.PriceField;
import kd.bos.metadata.entity.businessfield.QtyField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.report.QueryDataSource;
import kd.bos.metadata.entity.report.ReportColumnFactory;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.EntryFieldGroupAp;
import kd.bos.metadata.form.control.OperationColumnAp;
import kd.bos.metadata.form.rule.ClientRule;
import kd.bos.report.ReportList;
import kd.bos.report.ReportOperationColumn;
import kd.bos.script.annotations.KSMethod;

public class ReportListAp extends EntryAp{
	private String ReportPlugin;
	private String ReportSumMeta;
	private String DataSource;
	private String RowBackColor;
	/**
	 * Starts true to match the "true" DefaultValueAttribute on isShowSeq.
	 */
	private boolean showSeq = true;
	private boolean showSelChexkbox;
	private QueryDataSource QueryDataSource;
	/**
	 * Starts at 200 to match the DefaultValueAttribute on getPageRows, so an unset stored value
	 * and a new instance agree.
	 */
	private int PageRows = 200;
	
	@KSMethod
	@SimplePropertyAttribute(name="PageRows")
	@DefaultValueAttribute("200")
	public int getPageRows() {
		return PageRows;
	}

	@KSMethod
	public void setPageRows(int pageRows) {
		PageRows = pageRows;
	}

	@ComplexPropertyAttribute(name="QueryDataSource")
	public QueryDataSource getQueryDataSource() {
		return QueryDataSource;
	}

	public void setQueryDataSource(QueryDataSource queryDataSource) {
		QueryDataSource = queryDataSource;
	}

	@Override
	@SimplePropertyAttribute(name="ShowSelChexkbox")
	public boolean isShowSelChexkbox() {
		return showSelChexkbox;
	}

	@Override
	public void setShowSelChexkbox(boolean showSelChexkbox) {
		this.showSelChexkbox = showSelChexkbox;
	}

	/**
	 * Starts as an empty list, so setRuntimeSimpleProperties builds no rules when none are
	 * configured.
	 */
	private List<ClientRule> clientRules = new ArrayList<>();
	private String rowHeight;
	private String maxRowHeight;
	private boolean autoRowHeight; 
	
	@CollectionPropertyAttribute(collectionItemPropertyType=ClientRule.class)
	public List<ClientRule> getClientRules() {
		return clientRules;
	}

	public void setClientRules(List<ClientRule> clientRules) {
		this.clientRules = clientRules;
	}
	
	@SimplePropertyAttribute
	public String getReportPlugin() {
		return ReportPlugin;
	}

	public void setReportPlugin(String reportPlugin) {
		ReportPlugin = reportPlugin;
	}

	@SimplePropertyAttribute
	public String getReportSumMeta() {
		return ReportSumMeta;
	}

	public void setReportSumMeta(String reportSumMeta) {
		ReportSumMeta = reportSumMeta;
	}

	@SimplePropertyAttribute
	public String getDataSource() {
		return DataSource;
	}

	public void setDataSource(String dataSource) {
		DataSource = dataSource;
	}

	@SimplePropertyAttribute
	public String getRowBackColor() {
		return RowBackColor;
	}

	public void setRowBackColor(String rowBackColor) {
		RowBackColor = rowBackColor;
	}
	
	@Override
	@SimplePropertyAttribute(name="ShowSeq")
	@DefaultValueAttribute("true")
	public boolean isShowSeq() {
		return showSeq;
	}

	@Override
	public void setShowSeq(boolean showSeq) {
		this.showSeq = showSeq;
	}

	@Override
	public Map<String, Object> createControl(){
		// The base map is reused and its "type" is overwritten with "grid"; keys set below replace
		// any base value of the same name.
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "grid");
		ctl.put("rk", "rk");
		ctl.put("seq", "fseq");
		// The "selchexkbox" key is only added when the flag is on; otherwise it is absent rather
		// than false.
		if(this.isShowSelChexkbox()) {
			ctl.put("selchexkbox", true);
		}
            
		ctl.put("gridtype", "VIRTUALVIEWGRID");
		// Only one row-height key is sent besides "arh". For example, with autoRowHeight false and
		// no rowHeight set, the map gets rh="38px", arh=false and no "mrh". With autoRowHeight
		// true, it gets arh=true and mrh, which may be null.
		if(!isAutoRowHeight()) {
			ctl.put("rh", getRowHeight());
		}
		ctl.put("arh", isAutoRowHeight());
		if(isAutoRowHeight()) {
			ctl.put("mrh", getMaxRowHeight());
		}	
		
		return ctl;
	}
	/**
	 * Left empty, so no child control entries are written into the client map here.
	 */
	@Override
	protected void createChildControls(Map<String, Object> ctl ){
		
	}
	@Override
	@SimplePropertyAttribute
	public String getRowHeight() {
		// Null or empty falls back to "38px", so this getter never returns an empty height.
		if(StringUtils.isEmpty(rowHeight)) {
			return "38px";
		} else {
			return rowHeight;
		}
	}
	@Override
	@SimplePropertyAttribute(name="AutoRowHeight")
	public boolean isAutoRowHeight() {
		return autoRowHeight;
	}
	@Override
	public void setAutoRowHeight(boolean autoRowHeight) {
		this.autoRowHeight = autoRowHeight;
	}
	@Override
	public void setRowHeight(String rowHeight) {
		this.rowHeight = rowHeight;
	}
	@Override
	@SimplePropertyAttribute
	public String getMaxRowHeight() {
		return maxRowHeight;
	}
	@Override
	public void setMaxRowHeight(String maxRowHeight) {
		this.maxRowHeight = maxRowHeight;
	}
	
	

	@Override
	protected ReportList createRuntimeControl() {
		return new ReportList();
	}
	
	@Override
	protected void setRuntimeSimpleProperties(Container ctl) {
		super.setRuntimeSimpleProperties(ctl);
		// The cast relies on ctl being the ReportList from createRuntimeControl; any other
		// Container throws ClassCastException.
		ReportList reportList =  (ReportList)ctl;
		reportList.setReportPluginClassName(this.getReportPlugin());
		reportList.setShowSeq(this.isShowSeq());
		reportList.setDataSource(this.getDataSource());
		// A missing query data source yields an empty id instead of null.
		reportList.setDataSourceId(getQueryDataSource() == null ? "" : getQueryDataSource().getDataSourceId());
		List<ClientBR> eRules = new ArrayList<>();
		for(ClientRule rule : clientRules){
			// Each rule's group name is overwritten in place with that of its first true action
			// before building. Rules with no true actions keep their own group name.
			if(!rule.getTrueActions().isEmpty()){
				rule.setGroupName(rule.getTrueActions().get(0).getGroupName());
			}
			// Every rule is built against this entry's id and added in list order.
			eRules.add(rule.buildEntityRule(getEntryId()));
		}
		reportList.setClientRules(eRules);
		reportList.setPageRows(this.getPageRows());
	}
	@Override
	protected void buildRuntimeChildControls(Container ctl) {
		ReportList rp =  (ReportList)ctl;
		// Columns are appended to the list the ReportList already holds, in item order. Hidden
		// items and item kinds other than the three checked are dropped.
		List<AbstractReportColumn> columns = rp.getColumns();
		// fieldkeyNameMap maps each field control id to its column field key. numberColumns maps
		// each amount, price or quantity column to the control id of its currency or unit field.
		// Both maps are filled recursively, including fields inside groups.
		Map<String, String> fieldkeyNameMap = new HashMap<>();
		Map<ReportColumn, String> numberColumns = new HashMap<>();
		for(ControlAp<?> item : this.getItems()){
	     	if(item.isHidden()){
		     	continue;
	     	}
			if(item instanceof EntryFieldAp){
				columns.add(createColumn((EntryFieldAp)item, fieldkeyNameMap, numberColumns));
			}else if(item instanceof EntryFieldGroupAp){
				columns.add(createColumnGroup((EntryFieldGroupAp)item, fieldkeyNameMap, numberColumns));
			}else if (item instanceof OperationColumnAp) {
				columns.add(createOperationColumn((OperationColumnAp)item));
			}
		}
		//value为币别或计量单位字段id
		for(Map.Entry<ReportColumn, String> entry : numberColumns.entrySet()){
			ReportColumn column = entry.getKey();
			if(StringUtils.equals("amount", column.getFieldType()) || StringUtils.equals("price", column.getFieldType())){
				column.setCurrencyField(fieldkeyNameMap.get(entry.getValue()));
			}
			else if(StringUtils.equals("qty", column.getFieldType())){
				column.setMeasureUnitField(fieldkeyNameMap.get(entry.getValue()));
			}
		}
		
	}

	/**
	 * Sets refOrg on the column either directly for an OrgField, which also gets its org
	 * functions, or when the referenced base entity key resolves to "bos_org". Fields of any other
	 * kind leave the column unchanged.
	 */
	private void setRefOrg(Field<?> f, ReportColumn column){
		if(f instanceof OrgField) {
			column.setRefOrg(true);
			column.setOrgFuncs(((OrgField)f).getOrgFuncs());
		}else{
			String controlKey = null;
			// Item class fields are excluded here even when they are basedata fields, so they
			// never reach this key lookup.
			if (f instanceof  BasedataField && (!(f instanceof ItemClassField))) {
				BasedataField basedataField = (BasedataField) f;
				if (basedataField.getRefBaseEntityMeta() != null) {
					controlKey = basedataField.getRefBaseEntityMeta().getKey();
				}
			} else if (f instanceof MulBasedataField) {
				MulBasedataField mulBasedataField = (MulBasedataField) f;
				if(mulBasedataField.getBaseEntityId() != null){
					// A multi-basedata field only stores an entity id, so the entity name is
					// looked up in the metadata cache. A null type leaves controlKey null.
					MainEntityType enityType = EntityMetadataCache.getDataEntityTypeById(
							mulBasedataField.getBaseEntityId());
					if(enityType != null){
						controlKey = enityType.getName();
					}
				}
			}else if(f instanceof BasedataPropField) {
				BasedataPropField basePropField = (BasedataPropField) f;
				// The cast assumes the control field is a BasedataField; any other type throws
				// ClassCastException, while null passes and is handled below.
				BasedataField controlField = ((BasedataField) basePropField.getControlField());
				if(controlField != null && controlField.getRefBaseEntityMeta() != null)
					controlKey = controlField.getRefBaseEntityMeta().getKey();
			}
			if ("bos_org".equals(controlKey)) {
				column.setRefOrg(true);
			}
		}
	}
	
	private ReportColumn createColumn(EntryFieldAp field, Map<String, String> fieldkeyNameMap, Map<ReportColumn, String> numberColumns){
		Field<?> f = field.getField();
			
		//根据fieldap创建reportcolumn
		ReportColumn column = ReportColumnFactory.createReportColumnBuilder(field);
		// The column is registered under the control id before linking, since the numeric fields
		// refer to their currency and unit fields by id.
		fieldkeyNameMap.put(field.getId(), column.getFieldKey());
		if(f instanceof AmountField){
			numberColumns.put(column, ((AmountField)f).getCurrencyFieldId());
		}
		else if(f instanceof PriceField){
			numberColumns.put(column, ((PriceField)f).getCurrencyFieldId());
		}
		else if(f instanceof QtyField){
			numberColumns.put(column, ((QtyField)f).getUnitFieldId());
		}
		setRefOrg(f, column);
		return column;
	}

	/**
	 * The column is hidden when the visible setting is null or empty. Alignment, colours, radius
	 * and font size are gathered into one ColumnStyle attached at the end.
	 */
	private ReportOperationColumn createOperationColumn(OperationColumnAp operationColumnAp){
		ReportOperationColumn column = new ReportOperationColumn();
		ColumnStyle style = new ColumnStyle();
		style.setTextAlign(operationColumnAp.getTextAlign());
		column.setOperationColItems(operationColumnAp.getOperationColItems());
		column.setCaption(operationColumnAp.getName());
		column.setWidth(operationColumnAp.getWidth());
		column.setOperationColumnShowStyle(operationColumnAp.getOperationColumnShowStyle());
		column.setFieldKey(operationColumnAp.getKey());
		column.setHide(StringUtils.isEmpty(operationColumnAp.getVisible()));
		style.setForeColor(operationColumnAp.getForeColor());
		style.setBackColor(operationColumnAp.getBackColor());
		style.setRadius(operationColumnAp.getRadius());
		style.setFontSize(operationColumnAp.getFontSize());
		column.setStyle(style);
		return column;
	}
	
	/**
	 * Child columns are built recursively with the shared maps, so nested numeric columns are
	 * linked too. Inside a group only fields and subgroups are kept, so operation columns placed
	 * there are not added.
	 */
	private ReportColumnGroup createColumnGroup(EntryFieldGroupAp field, Map<String, String> fieldkeyNameMap, Map<ReportColumn, String> numberColumns){
		//创建列组
		ReportColumnGroup column = new ReportColumnGroup();
		column.setCaption(field.getName());
		column.setMerge(field.isMerge());
		column.setFieldKey(field.getKey());
		column.setTextAlign(field.getTextAlign());
		//遍历子控件生成子列
		for(ControlAp<?> item : field.getItems()){
			if(item.isHidden()){
				continue;
			}
			if(item instanceof EntryFieldAp){
				column.getChildren().add(createColumn((EntryFieldAp)item, fieldkeyNameMap, numberColumns));
			}else if(item instanceof EntryFieldGroupAp){
				column.getChildren().add(createColumnGroup((EntryFieldGroupAp)item, fieldkeyNameMap, numberColumns));
			}
		}
		return column;
	}


}
