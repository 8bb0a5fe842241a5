/*
 * Binds one entry (a collection property of the form's data model) to a client grid, covering
 * paging, cell formatting, flex-field layout, footer amount totals and the per-user
 * column-configuration dialog. bindData calls bindPageData, which calls getEntryData. getEntryData
 * works out the page window, loads the row entities, raises Initialized form rules, and turns each
 * row into a positional list whose slots match getDataIndex. The result is pushed to the client
 * with flex meta, and summary then refreshes the footer totals. previous, next and setPageIndex go
 * through onFetchPageData; when it shows a confirm dialog, confirmCallBack finishes the page
 * change. The fields fmtinfo, fmtinfoSet and numberFormatProvider carry formatting state between a
 * bind and later per-cell updates, and stopUpdateCellLevel suspends rebinding.
 */
package kd.bos.form.control;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.EntryInfo;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.TreeEntryType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.FmtField;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.flex.CreateFlexMetaArgs;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexType;
import kd.bos.entity.format.CurrencyFormatObject;
import kd.bos.entity.format.DateFormatObject;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.format.NumberFormatObject;
import kd.bos.entity.format.TimeFormatObject;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.report.CellStyle;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.entity.rule.RaiseEventSource;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.flex.FlexService;
import kd.bos.form.BinderMap;
import kd.bos.form.BindingContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.AttachmentEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.FlexEdit;
import kd.bos.form.field.LargeTextOtherEdit;
import kd.bos.form.field.UnitEdit;
import kd.bos.form.flex.AbstractFlexBasedataService;
import kd.bos.form.flex.FlexFormMetaUtils;
import kd.bos.form.flex.IFlexBasedataService;
import kd.bos.form.flex.PartialFlexMeta;
import kd.bos.form.flex.event.GridFlexBindDataEvent;
import kd.bos.form.gridconfig.GridConfigRenderUtils;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.form.rule.FormRuleExecuteContext;
import kd.bos.inte.api.IInteService;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.bos.userconfig.GridConfigDAO;

/**
 * <h1>EntryGrid</h1>
 */
@KSObject
public class EntryGrid extends AbstractGrid implements ISupportInitialize, IConfirmCallBack, ICloseCallBack{
	
	//固定值前缀（cp);
	private static final String CONTINUE_FETCH_PAGE_DATA = "cp";
	// 前端格式化数据KEY
	private static final String COLFMT = "colfmt";
	// 前端单位格式化数据KEY
	private static final String UNITFMT = "unitfmt";
	// 前端币别格式化数据KEY
	private static final String CURRENCYFMT = "currencyfmt";

    /**
     * Key under which setFmtInfo keeps org time-zone entries inside fmtinfo; getFmtInfo(String)
     * creates that sub-map on first use.
     */
    private static final String TIMEZONE = "timezone";

	// 前端精度数据KEY
	private static final String AMTPRECISION = "amtprecision";
	// 前端currency对象number属性
	private static final String NUMBER = "number";
	// 前端调用单位格式化方法名称
	private static final String SET_UNITFMTINFO = "setUnitFmtInfo";
	// 前端调用列格式化方法名称
	private static final String SET_COLFMTINFO = "setColFmtInfo";

	//个性化列表
    private static final String LIST_FIELDS_CONTROL = "listFieldsControl";
	
	/**
	 * Used both as the key of the formatting block sent on bind and as the custom-property name
	 * that carries a row's unit formats.
	 */
	private static final String CONSTANT_FMTINFO = "fmtinfo";

	/**
	 * Resource project name passed to every ResManager.loadKDString lookup in this class.
	 */
	private static final String BOS_FORM_CORE = "bos-form-core";
	
	/**
	 * Name of the entry property in the data model that this grid shows; getRowCount throws a
	 * KDBizException while it is null.
	 */
	private String entryKey;
	
	/**
	 * Column-position map built lazily by getDataIndex and kept afterwards, so it reflects the
	 * controls present at the first call.
	 */
	protected Map<String, Integer> dataIndex;
	
	/**
	 * When positive, getEntryData raises the Initialized form rules over every page it builds; at
	 * zero no rules are raised.
	 */
	private int ruleCount;
	
	/**
	 * Keys of grids that focusedRowChanged refreshes with updateView each time the focused row
	 * moves.
	 */
	private List<String> subEntryGrids;
	
	/**
	 * Formatting map taken from the last bindPageData. setFmtInfo and setRowFmtInfo add to it when
	 * it exists; while it is null they call the client method directly instead.
	 */
	private Map<String, Object> fmtinfo;
	
	/**
	 * Flex UI meta per flex property name from the last bind, as built by getFlexInfo.
	 */
	private Map<String, Object> flexmeta;
	
	/**
	 * The current user's number, time, date and currency formats, loaded once by getFormatObject.
	 * Each footer total then overwrites its currency symbol and minimum fraction digits.
	 */
	private FormatObject formatObject ;
	
	/**
	 * Nesting counter for suspended updates. Two setStopUpdateCell(true) calls followed by one
	 * setStopUpdateCell(false) leave it at 1, so bindData still returns early.
	 */
	private int stopUpdateCellLevel = 0;
	
	/**
	 * Opens the modal grid-config form for this entry, passing the merged user configuration and
	 * the metadata defaults. The answer comes back through closedCallBack under the
	 * LIST_FIELDS_CONTROL action id.
	 */
	public void listFieldsControl(List<Map<String, Object>> columnsWidthInFrontEnd) {
		String entryId = getEntryKey();
		String formId = this.getView().getFormShowParameter().getFormId();
		// 字段参数抽离
		List<GridConfigurationRow> gridConfigByMeta = GridConfigRenderUtils.getFieldApInfo(getView(), formId, entryId);
		//合并后的字段集合
		List<GridConfigurationRow> mergedGridConfigurationRows = getMergedGridConfigurationRows(gridConfigByMeta);
		// The callback names this class and the action id, so closedCallBack can tell this
		// dialog's answer apart from other closed forms.
		CloseCallBack closeCallBack = new CloseCallBack(this.getClass().getName(), LIST_FIELDS_CONTROL);
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("ide_gridconfig");
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setCloseCallBack(closeCallBack);
		// gridConfig carries what the user currently sees. resetGridConfig carries the pure
		// metadata layout, which closedCallBack reads back when the user chooses reset.
		parameter.setCustomParam("gridConfig", SerializationUtils.toJsonString(mergedGridConfigurationRows));
		parameter.setCustomParam("gridConfigKey", entryId);
		parameter.setCustomParam("entityNum", formId);
		//分录配置
		parameter.setCustomParam("sourceType", "entry");
		//重置表格
		parameter.setCustomParam("resetGridConfig",SerializationUtils.toJsonString(gridConfigByMeta));
		getView().showForm(parameter);
	}
	
	/**
	 * Starts from the rows saved for this form and entry, drops saved rows that are no longer in
	 * the metadata, copies current field names onto the ones kept, and appends metadata rows not
	 * yet saved. For example, saved [A, B, X] and metadata [A, B, C] give [A, B, C]. Matching uses
	 * GridConfigurationRow.equals, and saved order is kept.
	 */
	private List<GridConfigurationRow> getMergedGridConfigurationRows(List<GridConfigurationRow> gridConfigByMeta) {
		//获取分录ID
		String entryId = this.getEntryKey();
		String formId = this.getView().getFormShowParameter().getFormId();
		GridConfigDAO gridConfigDAO = new GridConfigDAO();
		//获取数据库保存的数据信息
		List<GridConfigurationRow> gridConfigByDB = gridConfigDAO.getGridConfig(formId, entryId);
		// An explicit iterator is used so that rows can be removed from the saved list while
		// walking it.
		Iterator<GridConfigurationRow> iterator = gridConfigByDB.iterator();
		while(iterator.hasNext()) {
			GridConfigurationRow gridConfigurationRowByDB = iterator.next();
			//如果字段不是当前界面传的字段，删除该字段
			if (!gridConfigByMeta.contains(gridConfigurationRowByDB)) {
				iterator.remove();
				}
			//如果已存配置方案里的字段是当前界面传的字段
			for (GridConfigurationRow gridConfigurationRowByMeta : gridConfigByMeta) {
				//字段key相同时同步字段名称
				if (StringUtils.equals(gridConfigurationRowByDB.getFieldKey(), gridConfigurationRowByMeta.getFieldKey())) {
					gridConfigurationRowByDB.setFieldName(gridConfigurationRowByMeta.getFieldName());
				}
			}
		}
		//将当前界面的字段，字段并集
		gridConfigByDB.addAll(gridConfigByMeta.stream().filter(t -> !gridConfigByDB.contains(t)).collect(Collectors.toList()));
		return gridConfigByDB;
	}
	
	/**
	 * setConfig persists the returned rows. reset renders the metadata layout on the view, then
	 * deletes the saved rows. After either action, or any other one, the grid named by
	 * gridConfigKey is rebound. A null return, as when the dialog closes without data, does
	 * nothing.
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		if(LIST_FIELDS_CONTROL.equalsIgnoreCase(evt.getActionId())) {
			IFormView view = evt.getView();
			Map<String, Object> result = (Map) evt.getReturnData();
			if(result != null) {
				String action = (String) result.get("action");
				GridConfigDAO gridConfigDAO = new GridConfigDAO();
				String entryKey = (String) result.get("gridConfigKey");
				//保存
				if("setConfig".equals(action)) {
					String gridConfigStr = (String) result.get("gridConfig");
					List<GridConfigurationRow> configRows = SerializationUtils.fromJsonStringToList(gridConfigStr, GridConfigurationRow.class);
					//保存界面放回的数据
					gridConfigDAO.saveGridConfig(view.getFormShowParameter().getFormId(), entryKey, configRows);
				} else if ("reset".equals(action)) {
					String gridConfigStr = (String) result.get("resetGridConfig");
					List<GridConfigurationRow> resetGridConfig = SerializationUtils.fromJsonStringToList(gridConfigStr, GridConfigurationRow.class);
					GridConfigRenderUtils.renderGridConfig(view, entryKey, resetGridConfig);
					gridConfigDAO.deleteGridConfig(view.getFormShowParameter().getFormId(), entryKey);
				}
				// Rebinding runs bindData, which renders the grid configuration again before
				// sending data, so the new column layout shows at once.
				AbstractGrid grid = (AbstractGrid) view.getControl(entryKey);
				grid.bindData(new BindingContext(view.getModel().getDataEntity()));
			}
		}
    }
	
	
	
	/**
	 * Called for every control of every bound row in getRowBindValue. A listener may change the
	 * cell's format value and add no-link keys.
	 */
	private List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();
	
	/**
	 * Fired once for each getEntryData call, with the row entities and the data map that is about
	 * to be sent.
	 */
	private List<EntryGridBindDataListener> bindDataListeners = new ArrayList<>();
	
	@KSMethod
    public void addPackageDataListener(Consumer<PackageDataEvent> packageDataListener) {
		packageDataListeners.add(packageDataListener);
	}
	
	@KSMethod
	@SimplePropertyAttribute
	public List<String> getSubEntryGrids() {
		return subEntryGrids;
	}

	public void setSubEntryGrids(List<String> subEntryGrids) {
		this.subEntryGrids = subEntryGrids;
	}
	
	public void setEntryKey(String key) {
        entryKey = key;
    }
	
	@Override
	@SimplePropertyAttribute
	@KSMethod
    public String getEntryKey() {
        return entryKey;
    }
	
	@SimplePropertyAttribute
	public int getRuleCount() {
		return ruleCount;
	}

	public void setRuleCount(int ruleCount) {
		this.ruleCount = ruleCount;
	}

	/**
	 * The files uploaded to the grid (the import of its entry asks for them): after the upload listeners have heard
	 * of them, each workbook's rows are read into the entry.
	 */
	@Override
	public void upload(List<Map<String, Object>> urls) {
		super.upload(urls);
		// Each map must carry a "url" entry; files are imported into this grid's entry one by one
		// in list order.
		for (Map<String, Object> url : urls) {
			((AbstractFormDataModel) getModel()).importEntry(getEntryKey(), (String) url.get("url"));
		}
	}

	/**
	 * The grids in subEntryGrids are refreshed after the base handling, so they are redrawn
	 * against the newly focused row.
	 */
	@Override
	protected void focusedRowChanged(int newRow, int oldRow) {
		super.focusedRowChanged(newRow, oldRow);
		if(getSubEntryGrids() != null) {
			for(String subEntryKey : getSubEntryGrids()) {
				getView().updateView(subEntryKey);
			}
		}
		
	}

	@Override
	public void bindData(BindingContext bctx) {
		if(isStopUpdateCell()) {
			return;
		}
		GridConfigRenderUtils.renderGridConfig(getView(), entryKey);

		try (TraceSpan span = Tracer.create("EntryGrid", "bindData")) {
			bindPageData(bctx);
		}
	}
	
	/**
	 * Paging applies when the entry has more rows than the model's page size for it, or when split
	 * paging is switched on. For example, 250 rows with a page size of 100 gives true.
	 */
	public boolean isNeedPaged() {
		return getRowCount() > getModel().getEntryPageInfo(entryKey).getPageSize() || isSplitPage();
	}

	/**
	 * The order matters. The page is built first, and fmtinfo is kept so that later per-cell
	 * format pushes merge into it. Data and formats are then sent, selection is reset, flex meta
	 * is computed and sent, per-field hooks run, and footer totals are recomputed last.
	 */
	private void bindPageData(BindingContext bctx) {
		EntryData entrydata = getEntryData();
		fmtinfo = entrydata.getFmtInfo();
		IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
		clientViewProxy.setEntryProperty(this.getKey(), "data", entrydata.getData());
		clientViewProxy.setEntryProperty(this.getKey(), CONSTANT_FMTINFO, entrydata.getFmtInfo());
		this.selectRows(-1);
		flexmeta = getFlexInfo(entrydata.getDataEntitys());
		clientViewProxy.setEntryProperty(this.getKey(), "flexMeta", this.flexmeta);
		PartialFlexMeta partialFlexMeta = new PartialFlexMeta();
		for (FieldEdit ctl : this.getFieldEdits()) {
			if (ctl instanceof FlexEdit) {
				// previous, next, setPageIndex and the confirm callback pass a null context, so
				// the flex hook then falls back to the model's data entity.
				DynamicObject dataEntity = (DynamicObject) (bctx != null ? bctx.getDataEntity() : this.getModel().getDataEntity());
				GridFlexBindDataEvent event = new GridFlexBindDataEvent(this, ctl.getKey(), dataEntity);
				event.setClientData(entrydata);
				event.setPartialFlex(partialFlexMeta);
				((FlexEdit)ctl).getFlexBasedataService().afterGridBindData(event);
			}
			else if (ctl instanceof DateTimeEdit) {
				DateTimeEdit dateTimeEdit = (DateTimeEdit)ctl;
				dateTimeEdit.updateDateTimeRangeMeta();
			}
		}
		
		// Partial flex meta is sent only when some flex service filled it during the loop.
		if(!partialFlexMeta.getFlexMeta().isEmpty()) {
			this.clientViewProxy.invokeControlMethod(key, "setPartialFlexMeta", partialFlexMeta.getFlexMeta());
		}
		// Runs last so that the footer totals describe the rows just bound.
		summary();
	}
	
	/**
	 * Works out the page window. With 250 rows and 100 page rows, pageCount is 2 + 1 = 3. A stored
	 * page index of 5 is clamped to 3, giving start 200 and end min(200 + getPageRow(), 250). An
	 * index below 1 becomes 1, and 0 rows still count as one page. Without paging the whole entry
	 * is bound, pageCount stays 0 and page index 1 is reported.
	 */
	public EntryData getEntryData() {
		GridState entryState = this.getEntryState();
		int startIndex = 0;
		int endIndex = 0;
		int rowCount = this.getRowCount();
		int pageCount = 0;
		Boolean needPaged = isNeedPaged();
		if(needPaged) {
			pageCount = (rowCount / entryState.getPageRows()) + ((rowCount % entryState.getPageRows() > 0) ? 1 : 0);
			if(pageCount == 0) {
				pageCount = 1;
			}
			if(entryState.getCurrentPageIndex() < 1) {
				entryState.setCurrentPageIndex(1);
			} else if(entryState.getCurrentPageIndex() > pageCount) {
				entryState.setCurrentPageIndex(pageCount);
			}
			startIndex = (entryState.getCurrentPageIndex() - 1) * entryState.getPageRows();
			endIndex = Math.min(startIndex + this.getPageRow(), rowCount);
		} else {
			endIndex = rowCount;
		}
		
		return getEntryData(rowCount, startIndex, endIndex, pageCount, entryState.getPageRows(), needPaged ? entryState.getCurrentPageIndex() : 1, needPaged);
	}
	
	/**
	 * Builds the client payload for rows start (inclusive) to end (exclusive). The steps are: wrap
	 * the rows with absolute indexes, optionally raise rules, convert each row, assemble the data
	 * map, fire bind listeners, add the parent row for sub-entries, and attach column formatting.
	 */
	public EntryData getEntryData(int rowCount, int startIndex, int endIndex, int pageCount, int pageRows, int currPageIndex, Boolean needPaged) {
		List<RowDataEntity> objs = new ArrayList<>();
		List<Object> rows = new ArrayList<>();
		DynamicObject[] dataEntitys = this.getEntryDataEntities(startIndex, endIndex);
		if(dataEntitys != null && dataEntitys.length > 0) {
			IDataEntityType entityType = dataEntitys[0].getDataEntityType();
			// Each RowDataEntity carries its absolute index, so the first row of a page starting
			// at 200 gets index 200. The loop expects the model to return exactly end - start
			// entities.
			for(int rowIndex = 0; rowIndex < endIndex - startIndex; rowIndex++) {
				objs.add(new RowDataEntity(rowIndex + startIndex, dataEntitys[rowIndex]));
			}
			if(ruleCount > 0) {
				@SuppressWarnings("unchecked")
				RuleContainer<FormRuleExecuteContext> ruleContaiber = view.getService(RuleContainer.class);
				ruleContaiber.raise(new RaiseEventSource(RaiseEventType.Initialized, objs, entityType), new FormRuleExecuteContext(view));
			}
			// Only when material precision applies is the numberFormatProvider field replaced;
			// getRowBindValue then reads per-row unit formats from it.
			if (FmtInfoUtils.applyMaterialPrecision()) {
				numberFormatProvider = getNumberFormatProvider(dataEntitys, startIndex, false);
			}
			for(RowDataEntity obj : objs) {
				BindingContext bindCtx = new BindingContext(entityType, obj.getDataEntity(), obj.getRowIndex());
				rows.add(this.getRowBindValue(bindCtx));
			}
		}
		// rowcount and datacount both hold the total row count, and phide is simply the inverse of
		// the paging flag.
		Map<String, Object> data = new HashMap<>();
		data.put("rowcount", rowCount);
		data.put("rows", rows);
		data.put("pagerows", pageRows);
		data.put("pageindex", currPageIndex);
		data.put("isSplitPage", needPaged);
		data.put("phide", !needPaged);
		data.put("pagecount", pageCount);
		data.put("datacount", rowCount);
		data.put("dataindex", this.getDataIndex());
		// Bind listeners see the map before "pr" is added and before it is wrapped in EntryData,
		// so any changes they make are sent.
		this.fireBindEntryGridDataEvent(objs, data, startIndex);
		IDataEntityProperty property = getModel().getProperty(getEntryKey());
		// For a sub-entry, "pr" carries the current row index of the parent entry, which tells the
		// client which parent row these rows belong to.
		if(property instanceof SubEntryProp) {
			data.put("pr", getModel().getEntryCurrentRowIndex(property.getParent().getName()));
		}
		return new EntryData(this.getEntryKey(), startIndex, endIndex, pageCount, dataEntitys, data, getFmtInfo(dataEntitys, startIndex));
	}

	/**
	 * Counts rows through the model's entry row count. An unset entry key raises a KDBizException
	 * with a resource message.
	 */
	protected int getRowCount() {
		IDataModel model = view.getService(IDataModel.class);
		if(this.getEntryKey() == null){
		    throw new KDBizException(BosErrorCode.bOS, new Object[]{ResManager.loadKDString("移动表单中配置的单据体未关联单据体。", "Entry_0", BOS_FORM_CORE,new Object[0])});
        }
		return model.getEntryRowCount(this.getEntryKey());
	}
	
	/**
	 * Callers treat the range as start inclusive and end exclusive, and expect end - start
	 * entities back.
	 */
	protected DynamicObject[] getEntryDataEntities(int startIndex, int endIndex) {
		IDataModel model = view.getService(IDataModel.class);
		return model.getEntryEntity(this.getEntryKey(), startIndex, endIndex);
	}
	
	/**
	 * Writes the footer total for one AmountEdit. It returns early if the control is not an
	 * AmountEdit, is tied to another entry, or has a summary mode other than 1. The currency
	 * property then picks the path: blank clears the footer; a currency on this entry sums with
	 * per-row currencies; otherwise, only while paging, a header currency or a dynamic or
	 * parent-entry currency is used.
	 */
	public void setAmountTotalFloatButtomData(String amountKey){
		
		Control control = this.getView().getControl(amountKey);
		if(!(control instanceof AmountEdit)){
			return;
		}
		
		if(!key.equals(((AmountEdit) control).getEntryKey())){
			return;
		}
		
		if(((AmountEdit) control).getSummary() != 1){
			return;
		}
		
		IDataModel model = control.getModel();
		
		String controlPropName = ((AmountEdit) control).getControlPropName();
		Map<String, String> floatButtomDatas = new HashMap<String, String>();
		if(StringUtils.isNotBlank(controlPropName)){
			
			// Here each row carries its own currency. A null sum clears the footer.
			if(model.getDataEntityType().getAllEntities().get(key).getProperty(controlPropName) != null){
				BigDecimal value = getMultiCurrencyAmountSum(model,key,((AmountEdit) control).getFieldKey(), controlPropName);
				if(value == null){
					floatButtomDatas.put(control.getKey(), "");
					setFloatButtomData(floatButtomDatas);
					return;
				}
				
				// Row 0's currency sign and amtprecision format the total, because a non-null sum
				// means every row had the same currency number. For example, rows with CNY 10.5
				// and CNY 2 show 12.5 in that currency.
				FormatObject formatObj = getFormatObject();
				if(formatObj != null){
					String currencySymbol = getModel().getEntryRowEntity(key, 0).getDynamicObject(controlPropName).getString("sign");
					int minimumFractionDigits = getModel().getEntryRowEntity(key, 0).getDynamicObject(controlPropName).getInt("amtprecision");
					formatObj.getCurrencyFormat().setCurrencySymbols(currencySymbol);
					formatObj.getCurrencyFormat().setMinimumFractionDigits(minimumFractionDigits);
					floatButtomDatas.put(control.getKey(), FormatFactory.get(FormatTypes.Currency).getFormat(formatObj).format(value));
					setFloatButtomData(floatButtomDatas);
				}
				
			}else if(isNeedPaged()){
				if(model.getDataEntityType().getProperty(controlPropName) != null){

					
					BigDecimal value = getAmountSum(((AmountEdit) control).getFieldKey(), controlPropName);
					
					if(value == null){
						floatButtomDatas.put(control.getKey(), "");
						setFloatButtomData(floatButtomDatas);
						return;
					}
					
					FormatObject formatObj = getFormatObject();
					
					if(formatObj != null){
						String currencySymbol = ((DynamicObject)model.getValue(controlPropName)).getString("sign");
						int minimumFractionDigits = ((DynamicObject)model.getValue(controlPropName)).getInt("amtprecision");
						formatObj.getCurrencyFormat().setCurrencySymbols(currencySymbol);
						formatObj.getCurrencyFormat().setMinimumFractionDigits(minimumFractionDigits);
						floatButtomDatas.put(control.getKey(), FormatFactory.get(FormatTypes.Currency).getFormat(formatObj).format(value));
						setFloatButtomData(floatButtomDatas);
					}
				}else if(model.getDataEntityType().findProperty(controlPropName) != null){ // 动态属性或者父单据体
					
					String parentEntryKey = model.getDataEntityType().findProperty(controlPropName).getParent().getName();
					BigDecimal value = getAmountSum(((AmountEdit) control).getFieldKey(),controlPropName,parentEntryKey);
					
					if(value == null){
						floatButtomDatas.put(control.getKey(), "");
						setFloatButtomData(floatButtomDatas);
						return;
					}
					
					int selectRows = ((EntryGrid)this.getView().getControl(parentEntryKey)).getEntryState().getFocusRow();
					
					FormatObject formatObj = getFormatObject();
					if(formatObj != null){
						String currencySymbol = getModel().getEntryRowEntity(parentEntryKey,selectRows == -1 ? 0 : selectRows).getDynamicObject(controlPropName).getString("sign");
						int minimumFractionDigits = getModel().getEntryRowEntity(parentEntryKey,selectRows == -1 ? 0 : selectRows).getDynamicObject(controlPropName).getInt("amtprecision");
						formatObj.getCurrencyFormat().setCurrencySymbols(currencySymbol);
						formatObj.getCurrencyFormat().setMinimumFractionDigits(minimumFractionDigits);
						floatButtomDatas.put(control.getKey(), FormatFactory.get(FormatTypes.Currency).getFormat(formatObj).format(value));
						setFloatButtomData(floatButtomDatas);
					}
				}
			}
		}else{
			// 币别为空时清空底部合计值
			floatButtomDatas.put(control.getKey(), "");
			setFloatButtomData(floatButtomDatas);
		}
		
	}

	/**
	* <h1> Summary </h1>
	*
	*  执行全部金额控件求合计
	*/
	public void summary() {
		for (Control control : this.getFieldEdits()) {
			if(control instanceof AmountEdit){
				setAmountTotalFloatButtomData(control.getKey());
			}
		}
	}

	/**
	 * Builds the format once from the integration service's settings for the current user. The
	 * user id must parse as a long, and later calls return the cached object.
	 */
	private FormatObject getFormatObject() {
		// 金额格式化
		if(formatObject == null){
			IInteService inteService = ServiceFactory.getService(IInteService.class);
			Map<String,Object> fmt = inteService.getUserFormat(Long.parseLong(RequestContext.get().getUserId()));
			formatObject = getFormat(fmt);
		}
		return formatObject;
	}

	/**
	 * Returns null when the entry has more rows than the model page size, when it is empty, when
	 * any row lacks an amount, currency or currency number, or as soon as a second currency number
	 * appears. For example, rows CNY 5 and USD 3 stop at the second row. Otherwise it returns the
	 * exact BigDecimal sum.
	 */
	private BigDecimal getMultiCurrencyAmountSum(IDataModel model, String entityKey, String amountKey, String currencyKey) {
		BigDecimal valueSum = BigDecimal.ZERO;
		
		int count = model.getEntryRowCount(entityKey);

		if(count > this.getModel().getEntryPageSize()){
			return null;
		}
		
		if(count <= 0 ){
			return null;
		}
		
		Set<String> currency = new HashSet<>(16);
		DynamicObjectCollection entryDatas = getModel().getEntryEntity(key);
		for(int i = 0; i < entryDatas.size(); i++){
			BigDecimal value = (BigDecimal)entryDatas.get(i).get(amountKey);
			if(value == null ||entryDatas.get(i).get(currencyKey) == null || ((DynamicObject)entryDatas.get(i).get(currencyKey)).get(NUMBER) == null){
				return null;
			}
			String number = ((DynamicObject)entryDatas.get(i).get(currencyKey)).get(NUMBER).toString(); 
			currency.add(number);
			valueSum = valueSum.add(value);
			
			if(currency.size() > 1){
				return null;
			}
		}
		
		return valueSum;
	}
	
	
	
	/**
	 * Sums the amount column under a header-level currency. It returns null when the rows exceed
	 * the page size, when there are no rows, when the header currency is null, or when any row's
	 * amount is null. For example, amounts 1, 2 and null give null, not 3.
	 */
	private BigDecimal getAmountSum(String amountKey, String currencyKey) {
		BigDecimal valueSum = BigDecimal.ZERO;
		
		int count = getModel().getEntryRowCount(key);
		
		if(count > this.getModel().getEntryPageSize()){
			return null;
		}

		if(count > 0) {
			Object value = getModel().getValue(currencyKey);
			if(value == null) {
				return null;
			}

			DynamicObjectCollection entryDatas = getModel().getEntryEntity(key);
			for(int i = 0; i < entryDatas.size(); i++){
				BigDecimal value2 = (BigDecimal)entryDatas.get(i).get(amountKey);
				if(value2 != null){
					valueSum = valueSum.add(value2);
				}else{
					return null;
				}
			}
			return valueSum;
		}else {
			return null;
		}
	}
	
	

	/**
	 * Same rules as the two-argument overload, but the currency sits on a parent entry. The parent
	 * control must be an EntryGrid, and its focused row, or row 0 when nothing is focused, must
	 * hold a non-null currency.
	 */
	private BigDecimal getAmountSum(String amountKey, String currencyKey, String parentEntryKey) {
		BigDecimal valueSum = BigDecimal.ZERO;
		
		int count = getModel().getEntryRowCount(key);
		// 检测父单据体是否为EntryGrid
		if(!(this.getView().getControl(parentEntryKey) instanceof EntryGrid)){
			return null;
		}
		
		if(count > this.getModel().getEntryPageSize()){
			return null;
		}
		
		int focusRows = ((EntryGrid)this.getView().getControl(parentEntryKey)).getEntryState().getFocusRow();
		focusRows = focusRows == -1 ? 0 : focusRows;

		if(count > 0) {
			Object value = getModel().getValue(currencyKey);
			if(value == null) {
				return null;
			}
			
			DynamicObject parentFocusRow =  getModel().getEntryRowEntity(parentEntryKey, focusRows);
			if(count == 0 || parentFocusRow == null || parentFocusRow.get(currencyKey) == null){
				return null;
			}
			
			DynamicObjectCollection entryDatas = getModel().getEntryEntity(key);
			for(int i = 0; i < entryDatas.size(); i++){
				BigDecimal value2 = (BigDecimal)entryDatas.get(i).get(amountKey);
				if(value2 != null){
					valueSum = valueSum.add(value2);
				}else{
					return null;
				}
			}
			return valueSum;
		}else {
			return null;
		}
		
	}

	/**
	 * Each non-empty sub-map of the user format is turned into a typed format object by a JSON
	 * round trip. The numberFormat, timeFormat, currencyFormat and dateFormat entries must all be
	 * present, because they are dereferenced without null checks.
	 */
	private FormatObject getFormat(Map<String, Object> userFormat) {
		FormatObject result = new FormatObject();
		
		Map<String, Object> numberFormat = (Map<String, Object>)userFormat.get("numberFormat");
		Map<String, Object> ti =  (Map<String, Object>)userFormat.get("timeFormat");
		Map<String, Object> cuF =  (Map<String, Object>)userFormat.get("currencyFormat");

		if(!numberFormat.isEmpty()){
			String fmt = SerializationUtils.toJsonString(numberFormat);
			result.setNumberFormat(SerializationUtils.fromJsonString(fmt, NumberFormatObject.class));
		}
		

		if(!ti.isEmpty()){
			String fmt = SerializationUtils.toJsonString(ti);
			result.setTimeFormat(SerializationUtils.fromJsonString(fmt, TimeFormatObject.class));
		}
		
		if(!cuF.isEmpty()){
			String fmt = SerializationUtils.toJsonString(cuF);
			result.setCurrencyFormat(SerializationUtils.fromJsonString(fmt, CurrencyFormatObject.class));
		}
		
		result.setDateFormat(new DateFormatObject(userFormat.get("dateFormat").toString()));
		return result;
	}

	@KSMethod
	public Map<String, Integer> getDataIndex() {
		if(dataIndex == null) {
			dataIndex = new HashMap<>();
			// The four fixed leading slots come first: row index, sequence (index + 1), id and
			// parent id; a tree entry's rows add the group-node flag at position 4, and field and
			// operation columns follow.
			dataIndex.put("rk", 0);
			dataIndex.put("seq", 1);
			dataIndex.put("id", 2);
			dataIndex.put("pid", 3);
			int i = 4;
			IDataEntityProperty entryProp = getEntryKey() == null ? null : getModel().getProperty(getEntryKey());
			if(entryProp instanceof ICollectionProperty && ((ICollectionProperty) entryProp).getItemType() instanceof TreeEntryType) {
				dataIndex.put("isGroupNode", i++);
			}
			for(Control ctl : getControls()) {
				if(ctl instanceof FieldEdit) {
					FieldEdit edit = (FieldEdit) ctl;
					if(edit.isFlatField()) {
						continue;
					}
					dataIndex.put(edit.getKey(), i);
					i++;
				} else if(ctl instanceof OperationColumn) {
					dataIndex.put(ctl.getKey(), i);
					i++;
				}
			}
			// The last four slots match the three empty maps and the cprop map that
			// getRowBindValue appends. For example, a plain entry with fields a and b and an
			// operation column op maps rk0 seq1 id2 pid3 a4 b5 op6 l7 s8 vi9 cprop10.
			dataIndex.put("l", i++);
			dataIndex.put("s", i++);
			dataIndex.put("vi", i++);
			dataIndex.put("cprop", i++);
		}
		return dataIndex;
	}

	/**
	 * Returns a new list each call, collected depth-first through every nested Container,
	 * operation columns included.
	 */
	@KSMethod
	public List<FieldEdit> getFieldEdits() {
		List<FieldEdit> fieldEdits = new ArrayList<>();
		addFieldEditToList(fieldEdits,getItems());
		return fieldEdits;
	}
	
	private void addFieldEditToList(List<FieldEdit> fieldEdits,List<Control> items) {
		for (Control c : items) {
			if (c instanceof Container) {
				addFieldEditToList(fieldEdits,((Container)c).getItems());
			} else if (c instanceof FieldEdit) {
				fieldEdits.add((FieldEdit)c);
			}
		}
	}
	
	/**
	 * Flattens containers the same way, except that an OperationColumn is kept as one control
	 * instead of being opened, so it fills a single row slot.
	 */
	@KSMethod
	public List<Control> getControls() {
		List<Control> controls = new ArrayList<>();
		addControlsToList(controls,getItems());
		return controls;
	}
	
	private void addControlsToList(List<Control> controls,List<Control> items) {
		for (Control c : items) {
			if (c instanceof Container) {
				if(c instanceof OperationColumn) {
					controls.add(c);
				} else {
					addControlsToList(controls,((Container)c).getItems());
				}
			} else if (c instanceof Control) {
				controls.add(c);
			}
		}
	}
	
	/**
	 * Produces one row in the order fixed by getDataIndex. Each control's value is passed through
	 * the package-data listeners before it is appended. Field values come from the binding, and
	 * operation columns get per-row copies of their items. The four trailing maps and the no-link
	 * keys collected from the listeners complete the row.
	 */
	public List<Object> getRowBindValue(BindingContext bindingCtx) {
		List<Object> entryRow = new ArrayList<>();
		entryRow.add(bindingCtx.getRowIndex());
		entryRow.add(bindingCtx.getRowIndex() + 1);
		// Only tree entries fill id, pid and isGroupNode; other entries add two nulls. Either way
		// the row matches the fixed slots in getDataIndex.
		if(bindingCtx.getDataEntity() != null && bindingCtx.getDataEntity() instanceof DynamicObject && 
				bindingCtx.getEntityEntityType() != null && bindingCtx.getEntityEntityType() instanceof TreeEntryType) {
			DynamicObject obj = (DynamicObject) bindingCtx.getDataEntity();
			entryRow.add("" + obj.getPkValue());
			entryRow.add("" + obj.get("pid"));
			entryRow.add(obj.get("isGroupNode"));
		} else {
			entryRow.add(null);
			entryRow.add(null);
		}
		
		List<String> noLinkKey = new ArrayList<>();
		
		for(Control ctl : getControls()) {
			Object formatVal = null;
            List<OperationColItem> operationColItems = new ArrayList<>();
			if(ctl instanceof FieldEdit) {
				FieldEdit fldEdit = (FieldEdit) ctl;
				if(fldEdit instanceof LargeTextOtherEdit) {
					// Large-text fields show the value of the companion "<fieldKey>_tag" property
					// at this row, and fall back to the bound value when the tag is blank.
					formatVal = view.getModel().getValue(fldEdit.getFieldKey() + "_tag", bindingCtx.getRowIndex());
					if(StringUtils.isBlank(formatVal) && StringUtils.isNotBlank(fldEdit.getBindingValue(bindingCtx))) {
						formatVal = fldEdit.getBindingValue(bindingCtx);
					}
				} else {
					formatVal = fldEdit.getBindingValue(bindingCtx);
				}
			} else if(ctl instanceof OperationColumn) {
				//操作列数据复制一份
                for(OperationColItem operationColItem: ((OperationColumn)ctl).getOperationColItems()){
                    OperationColItem newOperationColItem = new OperationColItem(operationColItem);
                    operationColItems.add(newOperationColItem);
                }
				formatVal = operationColItems;
			}
			
			PackageDataEvent packageDataEvent = new PackageDataEvent(ctl, (DynamicObject)bindingCtx.getDataEntity(), formatVal);
			for(Consumer<PackageDataEvent> consumer : packageDataListeners) {
				consumer.accept(packageDataEvent);
			}
			
			if(ctl instanceof OperationColumn) {
                entryRow.add(((OperationColumn) ctl).getBindingOperationColItems(operationColItems));
			} else if(ctl instanceof FieldEdit) {
				// Flat fields still raise the event but take no slot, and the continue also skips
				// collecting their no-link keys.
				if(((FieldEdit) ctl).isFlatField()) {
					continue;
				}
				entryRow.add(packageDataEvent.getFormatValue());
			}
			
			noLinkKey.addAll(packageDataEvent.getNoLinkKey());
		}
		// These three empty maps fill the l, s and vi slots.
		entryRow.add(new HashMap(0));
		entryRow.add(new HashMap(0));
		entryRow.add(new HashMap(0));
		// cprop carries this row's unit format when the provider has an entry at the row's
		// absolute index, and a "nolink" list when any listener named no-link keys.
		Map<String, Object> cprop = new HashMap<>();
		if(numberFormatProvider != null && numberFormatProvider.getRowFmtInfo() != null && numberFormatProvider.getRowFmtInfo().get(bindingCtx.getRowIndex()) != null) {
			Map<String, Object> unitfmt = new HashMap<>();
			unitfmt.put(UNITFMT, numberFormatProvider.getRowFmtInfo().get(bindingCtx.getRowIndex()));
			cprop.put(CONSTANT_FMTINFO, unitfmt);
		}
		if(!noLinkKey.isEmpty()) {
			cprop.put("nolink", noLinkKey);
		}
		entryRow.add(cprop);
		return entryRow;
	}

	/**
	 * Builds a fresh provider for just one row, using its absolute index as the start, and wraps
	 * that row's unit formats as {fmtinfo: {unitfmt: ...}}. unitfmt stays empty when the provider
	 * has no row formats.
	 */
	private Map getRowFmtInfo(int row){
		Map<String, Object> fmtInfo = new HashMap<>();
		Map<String, Object> unitfmt = new HashMap<>();
		Map rowFmt = getNumberFormatProvider(new DynamicObject[]{getModel().getEntryRowEntity(key, row)}, row, false).getRowFmtInfo();
		if(rowFmt != null){
			unitfmt.put(UNITFMT, rowFmt.get(row));
		}
		fmtInfo.put(CONSTANT_FMTINFO, unitfmt);
		return fmtInfo;
	}
	
	public boolean isStopUpdateCell() {
		return stopUpdateCellLevel > 0;
	}
	
	/**
	 * Styles single cells, such as the text colour of a row's status.
	 */
	public void setCellStyle(List<CellStyle> cellStyles) {
		clientViewProxy.invokeControlMethod(getKey(), "setCellStyle", cellStyles);
	}

	/**
	 * true and false calls must be paired, since each one moves the counter by one. The client is
	 * told the resulting state every time.
	 */
	public void setStopUpdateCell(boolean isStop) {
		if (isStop) {
			stopUpdateCellLevel++;
		}else {
			stopUpdateCellLevel--;
		}
		IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
		clientViewProxy.stopUpdateGridCell(this.getKey(), isStopUpdateCell());
	}
	
	/**
	 * Asks the client to reformat every cell of one column.
	 */
	public void updateColFmt(String fieldKey) {
		IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
		clientViewProxy.invokeControlMethod(this.getKey(), "updateColFmt", fieldKey);
	}
	
	@SuppressWarnings("unchecked")
	public void updateCellFmt(String fieldKey, int rowIndex) {
		updateCellFmt(Arrays.asList(fieldKey), rowIndex);
	}
	
	@SuppressWarnings("unchecked")
	public void updateCellFmt(List<String> fieldKeys, int rowIndex) {
		IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
		Map<Integer, List<String>> fmt = new HashMap<>();
		fmt.put(rowIndex, fieldKeys);
		clientViewProxy.updateCellFmt(this.getKey(), fmt);
	}
	/**
	 * Set by getEntryData when material precision applies, and read by getRowBindValue for per-row
	 * unit formats.
	 */
	private NumberFormatProvider numberFormatProvider = null;
	
	/**
	 * Keys whose formatting has already been pushed: "prop.number" inside this entry, or the
	 * property name otherwise. Each key is therefore sent once per grid instance, and this class
	 * never clears the set.
	 */
	private Set<String> fmtinfoSet;
	
	/**
	 * Collects a FmtField for each non-flat decimal, date-time and date-range edit, then wraps the
	 * given rows in a collection of the entry's item type starting at rowStartIndex. Every call in
	 * this class passes reuse as false, so a new provider is built each time.
	 */
	private NumberFormatProvider getNumberFormatProvider(DynamicObject[] dataEntitys, int rowStartIndex, boolean reuse) {
		if(numberFormatProvider != null && reuse) {
			return numberFormatProvider;
		}
		IDataModel model = view.getModel();
		IDataEntityType entryType = ((ICollectionProperty) model.getProperty(this.getEntryKey())).getItemType();
		List<FmtField> fmtFields = new ArrayList<>();
		for(FieldEdit ctl : getFieldEdits()) {
			if(ctl.isFlatField()) {
				continue;
			}
			if(ctl instanceof DecimalEdit) {
				IDataEntityProperty prop = entryType.getProperties().get(ctl.getFieldKey());
				String propName = ((DecimalEdit)ctl).getControlPropName();
				FmtField fmtField = new FmtField(prop, ctl.getFieldKey(), propName);
				fmtFields.add(fmtField);
			} else if(ctl instanceof DateTimeEdit) {
				IDataEntityProperty prop = entryType.getProperties().get(ctl.getFieldKey());
				// Date-time columns are keyed by control key and use the property's related org.
				// Plain date edits get no org.
				FmtField fmtField = new FmtField(prop, ctl.getKey(), ((ctl instanceof DateEdit)) ? null : ((DateTimeProp)prop).getRelateOrg());
				fmtFields.add(fmtField);
			}else if (ctl instanceof DateRangeEdit) {
				// A date-range column is formatted through its start-date property.
				IDataEntityProperty prop = entryType.getProperties().get(((DateRangeEdit) ctl).getStartDateFieldKey());
				FmtField fmtField = new FmtField(prop, ctl.getKey(), (String)null);
				fmtFields.add(fmtField);
			}
		}
		
		DynamicCollectionProperty entryProp = (DynamicCollectionProperty) getModel().getProperty(getEntryKey());
		List<DynamicObject> dynamicObjects = Arrays.asList(dataEntitys);
		DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection(
				entryProp.getDynamicCollectionItemPropertyType(), entryProp.getParent(), dynamicObjects);
		NumberFormatProvider numberFormatProvider = new NumberFormatProvider(fmtFields, dynamicObjectCollection, getModel().getDataEntity(), rowStartIndex);
		if(reuse) {
			this.numberFormatProvider = numberFormatProvider;
		}
		return numberFormatProvider;
	}
	
	/**
	 * Returns the four column-level format maps (colfmt, currencyfmt, unitfmt and timezonefmt)
	 * that bindPageData sends under fmtinfo.
	 */
	private Map<String,Object> getFmtInfo(DynamicObject[] dataEntitys, int rowStartIndex) {
		NumberFormatProvider numberFormatProvider = getNumberFormatProvider(dataEntitys, rowStartIndex, false);
		Map<String,Object> numFmtInfo = new HashMap<>();
		numFmtInfo.put(COLFMT, numberFormatProvider.getColfmt());
		numFmtInfo.put(CURRENCYFMT, numberFormatProvider.getCurrencyfmt());
		numFmtInfo.put(UNITFMT, numberFormatProvider.getUnitfmt());
		numFmtInfo.put("timezonefmt", numberFormatProvider.getTimeZoneFmt());
		return numFmtInfo;
	}
	
	/**
	 * Returns null before the first bind. Afterwards it returns the named sub-map of fmtinfo,
	 * creating and storing an empty one when it is missing, so later puts land in fmtinfo.
	 */
	private Map<String, Object> getFmtInfo(String key) {
		if(this.fmtinfo == null) return null;
		Map<String, Object> numFmt = (Map<String, Object>) this.fmtinfo.get(key);
		if(numFmt == null) {
			numFmt = new HashMap<>();
			this.fmtinfo.put(key, numFmt);
		}
		return numFmt;
	}
	
	@Deprecated
	public void setNumFmtInfo(IDataEntityProperty prop, DynamicObject value) {
		setFmtInfo(prop, value);
	}
	
	/**
	 * Looks up the "<property lower-case>.child" list in the form's cached binder map, read only
	 * when the form config reports one. It returns the view's existing controls for those keys, or
	 * an empty list.
	 */
	private <T extends Control> List<T> getChildEdits(String propertyName) {
		BinderMap binderMap = null;
		if (view.getFormShowParameter().getFormConfig().isHasBinderMap()) {
			binderMap = (BinderMap) FormMetadataCache.getControl(view.getFormShowParameter().getFormId(),
					"_bindermap_");
		}
		List<Control> fes = new ArrayList<Control>();
		if (binderMap != null) {
			List<String> sf = binderMap.getMap().get(propertyName.toLowerCase() + ".child");
			if (sf != null) {
				for (String key : sf) {
					if (this.view.getControl(key) != null) {
						fes.add(this.view.getControl(key));
					}
				}
			}
		}
		return (List<T>) fes;
	}
	
	/**
	 * For a negative row, every row of the current page gets its unit format set as a custom
	 * property. Otherwise only the given row does, keyed by its page-relative index. For example,
	 * 50 page rows on page 3 turn row 120 into 20.
	 */
	public void setUnitRowFmtInfo(MaterielProp materialProp, int rowIndex) {
		boolean isSplitPage = isNeedPaged();
		if(rowIndex < 0) {
			int startIndex = 0;
			int endIndex = 0;
			int rowCount = this.getRowCount();
			if(isSplitPage) {
				startIndex = (this.getEntryState().getCurrentPageIndex() - 1) * this.getEntryState().getPageRows();
				endIndex = Math.min(startIndex + this.getPageRow(), rowCount);
			} else {
				endIndex = rowCount;
			}
			DynamicObject[] dataEntitys = this.getEntryDataEntities(startIndex, endIndex);
			NumberFormatProvider provider = getNumberFormatProvider(dataEntitys, startIndex, false);
			Map<Integer, Map<String, Object>> allRowfmtInfo = provider.getRowFmtInfo();
			for(Map.Entry<Integer, Map<String, Object>> row : allRowfmtInfo.entrySet()) {
				Map<String, Object> rowFmtInfo = new HashMap<>(16);
				Map<String, Object> unitFmt = new HashMap<>(16);
				unitFmt.put(UNITFMT, row.getValue());
				rowFmtInfo.put(CONSTANT_FMTINFO, unitFmt);
				setCustomProperties(CONSTANT_FMTINFO, row.getKey(), rowFmtInfo);
			}
		} else {
			int relativeIndex = rowIndex;
			if(isSplitPage) {
				int pageRows = this.getEntryState().getPageRows();
				int pageIndex = this.getEntryState().getCurrentPageIndex();
				relativeIndex = rowIndex - pageRows * (pageIndex - 1);
			}
			setCustomProperties(CONSTANT_FMTINFO, relativeIndex, this.getRowFmtInfo(rowIndex));
		}
	}
	
	
	/**
	 * Routes unit and material formatting by where the property lives: on the header, on another
	 * entry, or on this entry. The first two cases push a column format once per property name.
	 * Inside this entry, a unit without a material field is formatted per unit number, while a
	 * unit tied to a material, or a material itself, refreshes the row's custom format property.
	 */
	public void setRowFmtInfo(IDataEntityProperty prop, DynamicObject value, int rowIndex) {
		
		if(fmtinfoSet == null) {
			fmtinfoSet = new HashSet<>(16);
		}
		
		// Uses isSplitPage to decide the page offset. Row 120 with 50 page rows on page 3 becomes
		// index 20.
		int relativeIndex = rowIndex;
		if(isSplitPage()) {
			int pageRows = this.getEntryState().getPageRows();
			int pageIndex = this.getEntryState().getCurrentPageIndex();
			relativeIndex = rowIndex - pageRows * (pageIndex - 1);
		}
		
		IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
		
		String fmtkey = prop.getName();
		
		if(getModel().getDataEntityType().getProperty(fmtkey) != null) {
			if(prop instanceof UnitProp) {
				String materielKey = ((UnitProp) prop).getMaterielField();
				DynamicObject materiel = null;
				if(StringUtils.isNotBlank(materielKey)) {
					materiel = (DynamicObject) getModel().getValue(materielKey);
				}
				// Only the first call for a property name pushes a column format; later values for
				// the same column are not sent again.
				if(fmtinfoSet.add(fmtkey)) {
					Map<String, Object> colfmt = getFmtInfo(COLFMT);
					if(colfmt == null) {
						clientViewProxy.preInvokeControlMethod(this.getKey(), SET_COLFMTINFO, prop.getName(), FmtInfoUtils.getUnitFmt((UnitProp) prop, value, materiel));
					} else {
						colfmt.put(prop.getName(), FmtInfoUtils.getUnitFmt((UnitProp) prop, value, materiel));
					}
					
				}
			}
		} else if(!this.getEntryKey().equals(prop.getParent().getName())){
			if(prop instanceof UnitProp) {
				String materielKey = ((UnitProp) prop).getMaterielField();
				DynamicObject materiel = null;
				if(StringUtils.isNotBlank(materielKey)) {
					if(value == null) {
						materiel = null;
					} else {
						if(prop.getParent().getProperties().containsKey(materielKey)) {
							// For a unit on another entry, the material is read from the value's
							// parent object through the sibling property when that entry has it,
							// and from the model otherwise.
							materiel = value.getParent() == null ? null : (DynamicObject)prop.getParent().getProperties().get(materielKey).getValueFast(value.getParent());
						} else {
							materiel = (DynamicObject) getModel().getValue(materielKey);
						}
					}
				}
				if(fmtinfoSet.add(fmtkey)) {
					Map<String, Object> colfmt = getFmtInfo(COLFMT);
					if(colfmt == null) {
						clientViewProxy.preInvokeControlMethod(this.getKey(), SET_COLFMTINFO, prop.getName(), FmtInfoUtils.getUnitFmt((UnitProp) prop, value, materiel));
					} else {
						colfmt.put(prop.getName(), FmtInfoUtils.getUnitFmt((UnitProp) prop, value, materiel));
					}
					
				}
			}
		} else if(this.getEntryKey().equals(prop.getParent().getName())){
			if(prop instanceof UnitProp) {
				String materiel = ((UnitProp) prop).getMaterielField();
				if(StringUtils.isBlank(materiel)) {
					if(value == null) {
						return;
					}
					String number = (String) value.get(NUMBER);
					// Unit formats are keyed by unit number. They go into fmtinfo after a bind, or
					// straight to the client's setUnitFmtInfo before one.
					Map<String, Object> unitfmt = getFmtInfo(UNITFMT);
					if(unitfmt == null) {
						clientViewProxy.preInvokeControlMethod(this.getKey(), SET_UNITFMTINFO, number, FmtInfoUtils.getUnitFmt((UnitProp) prop, value, null));
					} else {
						unitfmt.put(number, FmtInfoUtils.getUnitFmt((UnitProp) prop, value, null));
					}
				} else {
					// The row is refreshed only when the named material field is a MaterielProp in
					// the model.
					if(!(getModel().getProperty(materiel) instanceof MaterielProp)) {
						return;
					}
					getModel().getProperty(materiel);
					setCustomProperties(CONSTANT_FMTINFO, relativeIndex, this.getRowFmtInfo(rowIndex));
				}
			} else if(prop instanceof MaterielProp) {
				// Only when a child UnitEdit of this material sits in this grid is the row's unit
				// format recomputed.
				List<FieldEdit> fieldEdits = getChildEdits(prop.getName());
				for(FieldEdit fieldEdit : fieldEdits) {
					if(fieldEdit instanceof UnitEdit && fieldEdit.getEntryKey().equalsIgnoreCase(this.key)) {
						setCustomProperties(CONSTANT_FMTINFO, relativeIndex, this.getRowFmtInfo(rowIndex));
					}
				}
			}
		}
	}
	
	/**
	 * Inside this entry, formats are keyed by the value's number: for currency "curr" with number
	 * "USD", the key is "curr.USD" and currencyfmt["USD"] is filled. A null value does nothing
	 * there. Outside this entry, a column format keyed by property name is pushed once. Before any
	 * bind, the client methods are called directly instead.
	 */
	public void setFmtInfo(IDataEntityProperty prop, DynamicObject value) {
		if(fmtinfoSet == null) {
			fmtinfoSet = new HashSet<>();
		}
		
		IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
		if(this.getEntryKey().equals(prop.getParent().getName())) {
			if(value == null) {
				return;
			}
			String number = (String) value.get(NUMBER);
			String fmtkey = prop.getName() + "." + number;
			if(fmtinfoSet.add(fmtkey)) {
				if(prop instanceof CurrencyProp) {
					Map<String, Object> currencyfmt = getFmtInfo(CURRENCYFMT);
					if(currencyfmt == null) {
						clientViewProxy.preInvokeControlMethod(this.getKey(), "setCurrencyFmtInfo", number, FmtInfoUtils.getCurrencyFmt(value));
					} else {
						currencyfmt.put(number, FmtInfoUtils.getCurrencyFmt(value));
					}
				} else if(prop instanceof UnitProp) {
					Map<String, Object> unitfmt = getFmtInfo(UNITFMT);
					if(unitfmt == null) {
						clientViewProxy.preInvokeControlMethod(this.getKey(), SET_UNITFMTINFO, number, FmtInfoUtils.getUnitFmt(value));
					} else {
						unitfmt.put(number, FmtInfoUtils.getUnitFmt(value));
					}
				} else if(prop instanceof OrgProp) {
                    Map<String, Object> timezone = getFmtInfo(TIMEZONE);
                    if(timezone == null) {
                        clientViewProxy.preInvokeControlMethod(this.getKey(), "setOrgTimeZone", number, FmtInfoUtils.getTimeZone(value));
                    } else {
                        timezone.put(number, FmtInfoUtils.getTimeZone(value));
                    }
                }
			}
		} else {
			String fmtkey = prop.getName();
			if(fmtinfoSet.add(fmtkey)) {
				Map<String, Object> colfmt = getFmtInfo(COLFMT);
				if(prop instanceof CurrencyProp) {
					if(colfmt == null) {
						clientViewProxy.preInvokeControlMethod(this.getKey(), SET_COLFMTINFO, prop.getName(), FmtInfoUtils.getCurrencyFmt(value));
					} else {
						colfmt.put(prop.getName(), FmtInfoUtils.getCurrencyFmt(value));
					}
				} else if(prop instanceof UnitProp) {
					if(colfmt == null) {
						clientViewProxy.preInvokeControlMethod(this.getKey(), SET_COLFMTINFO, prop.getName(), FmtInfoUtils.getUnitFmt(value));
					} else {
						colfmt.put(prop.getName(), FmtInfoUtils.getUnitFmt(value));
					}
				} else if(prop instanceof OrgProp) {
                    if(colfmt == null) {
                        clientViewProxy.preInvokeControlMethod(this.getKey(), SET_COLFMTINFO, prop.getName(), FmtInfoUtils.getTimeZone(value));
                    } else {
                        colfmt.put(prop.getName(), FmtInfoUtils.getTimeZone(value));
                    }

                }
			}
		}
		
	}
	
	/**
	 * For each flex property of the entry, finds the basedata property named by its base key and
	 * that type's flex property, or the master type's flex property when it is blank and
	 * getMasteridType() returns 2. It throws when neither is defined. The flex property ids used
	 * by every bound row's basedata are then merged, and client meta is built for each flex
	 * property.
	 */
	private Map<String,Object> getFlexInfo(DynamicObject[] dataEntitys) {
		IDataModel model = view.getModel();
		IDataEntityType entryType = ((ICollectionProperty) model.getProperty(this.getEntryKey())).getItemType();
		Map<FlexProp, List<Long>> flexControlPropMap = new HashMap<FlexProp, List<Long>>();
		Map<String, BasedataProp> basedataProps = new HashMap<String, BasedataProp>();
		
		for (IDataEntityProperty prop : entryType.getProperties()) {
			if(prop instanceof FlexProp) {
				flexControlPropMap.put((FlexProp) prop, new ArrayList<>());
			}else if (prop instanceof BasedataProp) {
				basedataProps.put(prop.getName(), (BasedataProp)prop);
			}
		}
		
		Map<FlexProp, Set<Long>> flexPropertyIds = new HashMap<>();
		for(FlexProp flexProp : flexControlPropMap.keySet()) {
			Set<Long> ids = flexPropertyIds.get(flexProp);
			if(ids == null || ids.isEmpty()) {
				ids = new HashSet<Long>();
				flexPropertyIds.put(flexProp, ids);
			}
			BasedataProp baseProp = basedataProps.get(flexProp.getBasePropertyKey());
			BasedataEntityType bdType = (BasedataEntityType)baseProp.getComplexType();
			BasedataEntityType masterBDType = null;
			String flexPropertyKey = bdType.getFlexProperty();
			if (StringUtils.isBlank(bdType.getFlexProperty()) && bdType.getMasteridType() == 2) {
				MasterBasedataProp masterProp = (MasterBasedataProp) bdType.getProperty(bdType.getMasteridPropName());
				masterBDType =  (BasedataEntityType) masterProp.getComplexType();
				flexPropertyKey = masterBDType.getFlexProperty();
			}
			//弹性域属性为空，提示
			if (StringUtils.isBlank(flexPropertyKey)) {
				throw new KDException(BosErrorCode.findPropertyFailed, new Object[] {
						String.format(
								ResManager.loadKDString("基础资料“%s（%s）”未定义弹性域属性。", "EntryGrid_0", BOS_FORM_CORE,
										new Object[0]),
								bdType.getDisplayName(), bdType.getName()) });
			}
			
			// The id set is a union across rows, so the layout covers every flex property any row
			// on the page needs.
			for (DynamicObject rowData : dataEntitys) {
				Object baseData = baseProp.getValue(rowData);
				if(baseData != null) {
					List<Long> flexProperties = null;
					if (masterBDType == null) {
						flexProperties = FlexService.getBaseUseFlexProperties(baseProp.getBaseEntityId(), ((DynamicObject) baseData).getPkValue(), flexPropertyKey);
					} else {
						Object masterObj = ((DynamicObject) baseData).get(bdType.getMasteridPropName());
						if (masterObj != null) {
							flexProperties = FlexService.getBaseUseFlexProperties(masterBDType.getName(),
									((DynamicObject) masterObj).getPkValue(), flexPropertyKey);
						}
					}
					if(flexProperties != null) {
						for (Long propId : flexProperties) {
							ids.add(propId);
						}
					}
				}
			}
		}
		
		String formId = this.getView().getFormShowParameter().getFormId();
		Map<String, Object> flexUI = new HashMap<>(16);
		for(Map.Entry<FlexProp, Set<Long>> entry : flexPropertyIds.entrySet()) {
			Set<Long> properties = entry.getValue();
			CreateFlexMetaArgs args = new CreateFlexMetaArgs(formId, entry.getKey().getName(), entry.getKey().getFlexTypeId(), new ArrayList<>(properties));

			Map<String, Object> map = FlexFormMetaUtils.getClientFormMeta(args);
			// On a mobile view, the items of the first group are rewritten as card fields, copying
			// caption to header and id to dataIndex.
			if (this.getView() instanceof IMobileView) {
				List<Map<String, Object>> items = (List<Map<String, Object>>)((List<Map>)map.get("items")).get(0).get("items");
				for(Map<String, Object> map2 : items) {
					map2.put("type", "cardfield");
					map2.put("header", map2.get("caption"));
					map2.put("dataIndex", map2.get("id"));
				}
			}
			flexUI.put(entry.getKey().getName(), map);
			
		}
		
		return flexUI;
	}
	
	/**
	 * Falls back to AbstractFlexBasedataService when the flex type names no service class;
	 * otherwise it instantiates that class through TypesContainer.
	 */
	private IFlexBasedataService getFlexBasedataService(FlexProp flexProp) {
		FlexType flexType = FlexEntityMetaUtils.getFlexType(flexProp.getFlexTypeId());
		if(StringUtils.isBlank(flexType.getBasedataService())) {
			return new AbstractFlexBasedataService();
		}
		Class<?> cls = TypesContainer.getOrRegister(flexType.getBasedataService());
		return (IFlexBasedataService)TypesContainer.createInstance(cls);
	}
	
	@KSMethod
	public void previous() {
		GridState entryState = this.getEntryState();
		int currentPageIndex = entryState.getCurrentPageIndex() - 1;
		if(onFetchPageData(currentPageIndex, entryState.getPageRows())) {
			entryState.setCurrentPageIndex(currentPageIndex);
			bindPageData(null);
		}
	}
	
	@KSMethod
	public void next() {
		GridState entryState = this.getEntryState();
		int currentPageIndex = entryState.getCurrentPageIndex() + 1;
		if(onFetchPageData(currentPageIndex, entryState.getPageRows())) {
			entryState.setCurrentPageIndex(currentPageIndex);
			bindPageData(null);
		}
	}
	
	/**
	 * Computes the page window, for example page 3 with 50 rows gives start 100. When either end
	 * lies outside the rows the model has loaded, pending changes lead to a confirm dialog with
	 * callback id "cp3" and a false return. Without changes, the rows from start are fetched for
	 * one model page. Rows already loaded return true directly.
	 */
	protected boolean onFetchPageData(int pageIndex,int pageRows) {
		EntryInfo entryInfo = getModel().getEntryPageInfo(entryKey);
		int rowCount = this.getRowCount();
		int startIndex = (pageIndex - 1) * pageRows;
		int endIndex = Math.min(startIndex + this.getPageRow(), rowCount);
		if(!entryInfo.inCurrentPage(startIndex) || !entryInfo.inCurrentPage(endIndex -1)) {
			getModel().getDataEntity(true);
			if(getModel().getDataChanged()) {
				ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(CONTINUE_FETCH_PAGE_DATA + pageIndex,(Control) this);
				Map<Integer,String> btnNameMaps = new HashMap<>();
				btnNameMaps.put(MessageBoxResult.Cancel.getValue(),ResManager.loadKDString("返回编辑","EntryGrid_1",BOS_FORM_CORE,new Object[0]));
				btnNameMaps.put(MessageBoxResult.Yes.getValue(),ResManager.loadKDString("继续翻页","EntryGrid_2",BOS_FORM_CORE,new Object[0]));
				MessageBoxOptions options = MessageBoxOptions.OKCancel;
				String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存翻页？\r\n若不保存，将丢失这些更改。","EntryGrid_3",BOS_FORM_CORE,new Object[0]);
				getView().showConfirm(msg,getModel().getChangeDesc(), options, ConfirmTypes.Save, confirmCallBacks,
						btnNameMaps);
				return false;
			}else {
				DynamicObjectCollection coll = getModel().getEntryEntity(entryKey);
				// An empty collection has nothing to fetch, so the page change goes ahead.
				if(coll.isEmpty()) {
					return true;
				}
				coll.fetchEntryRows(startIndex, getModel().getEntryPageSize());
			}
		}
		return true;
	}
	
	@Override
	public void confirmCallBack(MessageBoxClosedEvent evt) {
		if(evt.getCallBackId().startsWith(CONTINUE_FETCH_PAGE_DATA) && 
				evt.getResult() == MessageBoxResult.Yes) {
			// The page number is whatever follows the prefix: "cp3" yields 3, so with 50 page rows
			// the fetch starts at row 100.
			int pageIndex = Integer.parseInt(evt.getCallBackId().replace(CONTINUE_FETCH_PAGE_DATA, ""));
			GridState entryState = this.getEntryState();
			int startIndex = (pageIndex - 1) * entryState.getPageRows();
			IDataEntityProperty property = getModel().getProperty(entryKey);
			DynamicObjectCollection coll; 
			// A sub-entry's rows are taken from the model's current entry collection. A top-level
			// entry is read straight off the data entity through its property.
			if(property instanceof SubEntryProp) {
				coll = getModel().getEntryEntity(entryKey);
			}else {
				coll = (DynamicObjectCollection)property.getValueFast(getModel().getDataEntity());
			}
			if(coll.isEmpty()) {
				entryState.setCurrentPageIndex(pageIndex);
				bindPageData(null);
				return;
			}
			// The fetch size comes from the model's page info for the entry, not from the grid
			// state's page rows.
			EntryInfo entryInfo = getModel().getEntryPageInfo(entryKey);
			coll.fetchEntryRows(startIndex, entryInfo.getPageSize());
			if(property instanceof SubEntryProp) {
				((DynamicObject)coll.getParent()).getLastDirty().set(0, true);
				getModel().updateCache();
			}else {
				getModel().getDataEntity().getLastDirty().set(0, true);
				getModel().updateEntryCache(coll);
			}
			entryState.setCurrentPageIndex(pageIndex);
			bindPageData(null);
		}
	}
	
	@KSMethod
	public void setPageIndex(int pageIndex) {
		GridState entryState = this.getEntryState();
		int currentPageIndex = pageIndex;
		if(onFetchPageData(currentPageIndex, entryState.getPageRows())) {
			entryState.setCurrentPageIndex(currentPageIndex);
			bindPageData(null);
		}
	}
	
	@KSMethod
	public int[] getSelectRows() {
		GridState entryState = this.getEntryState();
		return entryState.getSelectedRows();
	}
	
	@KSMethod
	@Deprecated
	public long[] getAllSelectRows() {
		GridState entryState = this.getEntryState();
		int[] indexs = entryState.getSelectedRows();
		long[] selectRows = new long[indexs.length];
		for(int i=0;i<indexs.length;i++) {
			selectRows[i] = indexs[i];
		}
		return selectRows;
	}

	public void beginInit() {
		
	}

	/**
	 * Gives every nested field edit the entry key and this grid's control key, so the fields know
	 * which entry and grid they belong to.
	 */
	public void endInit() {
		for(FieldEdit fieldEdit : this.getFieldEdits()) {
			fieldEdit.setEntryKey(this.getEntryKey());
			fieldEdit.setEntryControlKey(this.getKey());
		}
	}

	public boolean isInitialized() {
		return false;
	}
	
	public void fullScreen(){
		clientViewProxy.invokeControlMethod(this.getKey(), "gridFullScreen");
	}
	
	@KSMethod
	public void setFloatButtomData(Map<String, String> floatButtomData){
		clientViewProxy.invokeControlMethod(this.getKey(), "setFloatButtomData", floatButtomData);
	}
	
	@KSMethod
	public void setFloatButtomData(List<Map<String, String>> floatButtomDatas){
		clientViewProxy.invokeControlMethod(this.getKey(), "setFloatButtomData", floatButtomDatas.toArray());
	}
	
	/**
	 * Adds up a decimal column over every row of the collection the model returns, skipping nulls.
	 * A property that is not a DecimalProp gives zero. This differs from the footer sums, which
	 * return null when any amount is null.
	 */
	public BigDecimal getSum(String prop) {
		DynamicObjectCollection entryEntity = getModel().getEntryEntity(this.getEntryKey());
		BigDecimal sum = BigDecimal.ZERO;
		DynamicProperty property = entryEntity.getDynamicObjectType().getProperty(prop);
		if(property instanceof DecimalProp) {
			for(DynamicObject row : entryEntity) {
				BigDecimal value = row.getBigDecimal(prop);
				if(value != null) {
					sum = sum.add(value);
				}
			}
		}
		return sum;
	}
	
	@KSMethod
	public void addDataBindListener(EntryGridBindDataListener listener) {
		this.bindDataListeners.add(listener);
	}
	
	/**
	 * Each listener receives the same event, so a change made by one listener to the data map is
	 * seen by the next.
	 */
	protected void fireBindEntryGridDataEvent(List<RowDataEntity> rows, Map<String,Object> data, int startIndex) {
		EntryGridBindDataEvent event = new EntryGridBindDataEvent(this,rows, data, startIndex);
		for(EntryGridBindDataListener listener : this.bindDataListeners) {
			listener.entryGridBindData(event);
		}
	}
	
	/**
	 * Expects "c" as the attachment control key and "r" as an Integer row. "l" is an optional lock
	 * flag, read as false when absent.
	 */
	public void attachmentClick(Map<String, Object> params) {
    	String key = params.get("c").toString();
    	int row = (int)params.get("r");
        boolean lock = Boolean.valueOf(params.get("l") == null ? "false" : params.get("l").toString());
    	AttachmentEdit attachmentEdit = (AttachmentEdit) this.getView().getControl(key);
    	attachmentEdit.openEntryUploadView(row, lock);
    }
	
	public void switchGridView(EntryViewType entryViewType){
		clientViewProxy.invokeControlMethod(this.getKey(), "switchGridView", entryViewType.getValue());
	}
	
	/**
	 * insertentry adds one row after the focused row, or a new row when nothing is focused, and
	 * selects it. deleteentry removes the focused row and selects the one before it: deleting row
	 * 4 selects 3, and deleting row 0 passes -1. Nothing is deleted without focus, and other keys
	 * are ignored.
	 */
	public void seqOperationClick(String seqOperateKey){
		int focusRow = -1;
		int rowKey = getEntryState().getFocusRow();
		IDataModel model = getModel();
		switch(seqOperateKey){
			case "insertentry":
				if(rowKey >= 0)
					focusRow = model.appendEntryRow(entryKey,rowKey , 1)[0];
				else{
					focusRow = model.createNewEntryRow(entryKey);
				}
				this.selectRows(focusRow, true);
				break;
			case "deleteentry":
				int[] rowIndexs = new int[]{rowKey};
				if(rowIndexs.length>0&& rowIndexs[0] != -1){
					model.deleteEntryRows(entryKey, rowIndexs);
					this.selectRows(rowIndexs[0] -1);
				}
				break;
		}
	}
	
	/**
	 * The client's rowlock method receives the lock flag under "l", the row indexes under "r" and
	 * an empty "o".
	 */
	public void setRowLock(boolean value, int[] rowIndexes) {
		IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
        Map<String,Object> enableMap = new HashMap<>();
        enableMap.put("o", "");
	    enableMap.put("l", value);
	    enableMap.put("r", rowIndexes);
	    clientViewProxy.invokeControlMethod(this.getKey(), "rowlock", enableMap);
	}
	
	
	/**
	 * Sets the column on every row of the current page only. While suspended, bindData returns
	 * early and the client is told cell updates are stopped. Updates resume before the single
	 * bindPageData, and the client column-state call runs last.
	 */
	public void setColAllChecked(String colKey, boolean checked) {
		int startIndex = getEntryData().getStartIndex();
		int endIndex = getEntryData().getEndIndex();
		setStopUpdateCell(true);
		for(int i = startIndex;i < endIndex; i++) {
			getModel().setValue(colKey, checked, i);
		}
		//解屏并刷新
		setStopUpdateCell(false);
		bindPageData(null);
		setGridColAllValue(colKey, checked);
	}
	
	/**
	 * Tells the client the column key "c" and the checked value "v" applied to the whole column.
	 */
	private void setGridColAllValue(String colKey, boolean checked) {
		IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
		Map<String, Object> ret = new HashMap<>();
		ret.put("c", colKey);
		ret.put("v", checked);
		clientViewProxy.invokeControlMethod(this.getKey(), "setGridColAllValue", ret);
	}
	
	public void postColsInfo(List<Map<String, Object>> listColumns) {
		
	}
	
	
	
}
