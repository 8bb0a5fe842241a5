package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameterNames;
import kd.bos.form.IFormView;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.QingCachedFilterHolder;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.IQingAnalysis;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.EntityOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ControlContext;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListCache;
import kd.bos.list.ListShowParameter;
import kd.bos.list.QingView;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.plugin.AbstractListViewPluginProxy;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/**
 * 列表视图的基类：列表页面打开的单据列表（billlistap）、它的查询条件、选中行、查找返回，以及列表模型与列表缓存
 * <p>
 * The list model (IListModel) is a service of the view, so the bill list control and the list
 * controller reach the same model. The control context tells the controls of the page which
 * bill they list and holds the conditions of the filter panel.
 */
public abstract class AbstractListView extends FormView implements IListView, ICloseCallBack, ClickListener {

	private static final String QING_ANALYSIS_KEY = "qinganalysisap";

	protected ControlContext context = new ControlContext();
	protected IListModel listModel;
	protected QingCachedFilterHolder qingCachedFilterHolder;
	protected ControlFilters controlFilters;
	private ListCache listCache;
	private boolean needRefreshTree = true;

	/** The list model is registered before the plug-ins are, so they can reach it while initializing. */
	@Override
	protected void initiService() {
		addService(IListModel.class, createListModel());
		super.initiService();
		initialContext();
		addPackageDataListeners();
	}

	protected IListModel createListModel() {
		ListModel model = new ListModel();
		model.setPageId(getPageId());
		model.setLookup(isLookup());
		if (StringUtils.isNotBlank(getBillFormId())) {
			model.setEntityId(getEntityTypeId());
		}
		return model;
	}

	@Override
	protected FormController createFormController() {
		return new ListController(this);
	}

	/** Sets up the context of the page's controls, and the bill list's own condition, from the show parameter. */
	protected void initialContext() {
		ListShowParameter showParameter = (ListShowParameter) getFormShowParameter();
		context.setBillFormId(getBillFormId());
		context.setFilterControlKey(ListShowParameter.FILTERCONTAINERID);
		context.setLookup(showParameter.isLookUp());
		BillList billList = getBillList();
		if (billList != null) {
			billList.setContext(context);
			initBillListColumns(billList);
			billList.setFilter(getShowParameterFilter());
		}
		initLinkQueryPkIdCollection();
	}

	/** The bill list takes the columns of the listed bill's list design, unless its own form gives it some. */
	protected void initBillListColumns(BillList billList) {
		if (StringUtils.isNotBlank(getBillFormId()) && billList.getItems().isEmpty()) {
			List<Control> items = BillList.getListColumnItems(getBillFormId());
			billList.getItems().addAll(items);
			createControlIndex(items);
		}
	}

	/** Keeps the bills the list was opened for (a linked query) in the list cache. */
	protected void initLinkQueryPkIdCollection() {
		getListCache().putLinkQueryPkIdCollection(((ListShowParameter) getFormShowParameter()).getLinkQueryPkIdCollection());
	}

	protected BillList getBillList() {
		return getControl(context.getBillListId());
	}

	/** The grid the list shows its rows in. */
	protected Control getGridState() {
		return getBillList();
	}

	@Override
	public String getBillFormId() {
		return ((ListShowParameter) getFormShowParameter()).getBillFormId();
	}

	@Override
	public void setBillFormId(String billFormId) {
		((ListShowParameter) getFormShowParameter()).setBillFormId(billFormId);
		context.setBillFormId(billFormId);
		cacheFormShowParameter();
	}

	public String getEntityTypeId() {
		return FormMetadataCache.getFormConfig(getBillFormId()).getEntityTypeId();
	}

	/**
	 * A list's operations and data are those of the listed bill, not of the list form that shows it; a list page that
	 * lists no bill (a picker opened as a list) has those of its own form.
	 */
	@Override
	public String getEntityId() {
		return StringUtils.isBlank(getBillFormId()) ? super.getEntityId() : getEntityTypeId();
	}

	public String getEntryEntity() {
		return context.getEntryEntity();
	}

	@Override
	public IListModel getListModel() {
		if (listModel == null) {
			listModel = getService(IListModel.class);
		}
		return listModel;
	}

	public ListCache getListCache() {
		if (listCache == null) {
			listCache = new ListCache(getPageCache(), context.getBillListId());
		}
		return listCache;
	}

	public boolean isLookup() {
		return ((ListShowParameter) getFormShowParameter()).isLookUp();
	}

	/** Whether an entry list shows one row a bill; it does unless the page was opened otherwise. */
	public boolean isMergeRow() {
		return !Boolean.FALSE.equals(getFormShowParameter().getCustomParam(FormShowParameterNames.ISMERGEROWS));
	}

	/**
	 * An operation of the list works on the list's selected rows and its focused row; an entity
	 * operation runs through the operation service, as the list holds no bill of its own.
	 */
	@Override
	protected FormOperate getOperation(String operationKey) {
		FormOperate operate = super.getOperation(operationKey);
		operate.setListSelectedData(getSelectedRows());
		operate.setListFocusRow(getCurrentSelectedRowInfo());
		if (operate instanceof EntityOperate) {
			((EntityOperate) operate).setRemoteInvoke(true);
		}
		return operate;
	}

	/**
	 * An entity operation of the list, or one that does nothing but hand its rows on, stops, with the list's message,
	 * while no row is selected.
	 */
	@Override
	public OperationResult invokeOperation(String operationKey, OperateOption option) {
		FormOperate operate = getOperation(operationKey);
		if ((operate instanceof EntityOperate || operate instanceof Donothing) && operate.needSelectData() && !checkSelectedRows(operate.getListSelectedData())) {
			OperationResult result = new OperationResult();
			result.setSuccess(false);
			return result;
		}
		return super.invokeOperation(operationKey, option);
	}

	@Override
	public ListSelectedRowCollection getSelectedRows() {
		BillList billList = getBillList();
		return billList == null ? new ListSelectedRowCollection() : billList.getSelectedRows();
	}

	@Override
	public ListSelectedRow getCurrentSelectedRowInfo() {
		BillList billList = getBillList();
		return billList == null ? null : billList.getCurrentSelectedRowInfo();
	}

	@Override
	public Object getFocusRowPkId() {
		BillList billList = getBillList();
		return billList == null ? null : billList.getFocusRowPkId();
	}

	@Override
	public void clearSelection() {
		BillList billList = getBillList();
		if (billList != null) {
			billList.clearSelection();
		}
	}

	@Override
	public List<Long> getSelectedMainOrgIds() {
		return context.getSelectedMainOrgIds();
	}

	@Override
	public void setSelectedMainOrgIds(List<Long> orgIds) {
		context.setSelectedMainOrgIds(orgIds);
	}

	@Override
	public ITreeListView getTreeListView() {
		return null;
	}

	/** Queries the list again. */
	@Override
	public void refresh() {
		BillList billList = getBillList();
		if (billList != null) {
			billList.refresh();
		}
	}

	/**
	 * Whether refresh rebuilds the tree as well; a plug-in that builds its own tree turns it off.
	 */
	public void setNeedRefreshTree(boolean needRefreshTree) {
		this.needRefreshTree = needRefreshTree;
	}

	protected boolean isNeedRefreshTree() {
		ITreeListView treeListView = getTreeListView();
		return needRefreshTree && treeListView != null && treeListView.getTreeModel() != null
				&& treeListView.getTreeModel().getGroupProp() != null
				&& treeListView.getTreeModel().getGroupProp().isNeedRefreshTree();
	}

	public void focusRootNode() {
		if (getTreeListView() != null) {
			getTreeListView().focusRootNode();
		}
	}

	/** Lets the analysis (Qing) panel of the page read the list's data again. */
	protected void refreshQingView() {
		if (getControl(QING_ANALYSIS_KEY) instanceof IQingAnalysis) {
			getClientProxy().invokeControlMethod(QING_ANALYSIS_KEY, "refresh");
		}
	}

	public QingCachedFilterHolder getQingCachedFilterHolder() {
		return qingCachedFilterHolder;
	}

	/** Takes the filter values kept for the analysis panel and restores them on the page. */
	public void setQingCachedFilterHolder(QingCachedFilterHolder qingCachedFilterHolder) {
		this.qingCachedFilterHolder = qingCachedFilterHolder;
		restoreQingFilterValues();
	}

	/** The base list has no filter panel to restore values into; subclasses restore theirs. */
	protected void restoreQingFilterValues() {
	}

	public QingView getQingView() {
		return FormMetadataCache.getListQingView(getBillFormId());
	}

	public ControlFilters getControlFilters() {
		return controlFilters;
	}

	/** The list metadata (columns and layout) of the listed bill. */
	protected Map<String, Object> getListMetadata() {
		return FormMetadataCache.getListMeta(getBillFormId());
	}

	/** Sends the list metadata of the listed bill to the bill list on the client. */
	protected void setMetadata() {
		Map<String, Object> listMeta = getListMetadata();
		if (getBillList() != null && listMeta != null && !listMeta.isEmpty()) {
			getClientProxy().invokeControlMethod(context.getBillListId(), "setListMeta", listMeta);
		}
	}

	/** Points the bill list at the listed entity, with this page's context and conditions. */
	protected void initBillListByMetadata() {
		BillList billList = getBillList();
		if (billList == null) {
			return;
		}
		billList.setEntityId(getEntityTypeId());
		billList.setContext(context);
		setBillListFilterParameter(billList);
	}

	/** Switches the list to another bill form and queries it. */
	public void changeListView(String billFormId) {
		setBillFormId(billFormId);
		IListModel model = getListModel();
		if (model instanceof ListModel) {
			((ListModel) model).setEntityId(getEntityTypeId());
		}
		initBillListByMetadata();
		setMetadata();
		refresh();
	}

	/** The conditions of the page's filter panel; the base list takes the fast filter. */
	protected FilterParameter getQueryFilterParameter() {
		return context.getFastQueryFilterParameter();
	}

	/** Adds the conditions the page was opened with to the bill list's own condition. */
	protected void setBillListFilterParameter(BillList billList) {
		billList.setFilter(getShowParameterFilter());
	}

	/** The conditions the page was opened with, joined; null without any. */
	private QFilter getShowParameterFilter() {
		ListShowParameter showParameter = (ListShowParameter) getFormShowParameter();
		QFilter filter = null;
		if (showParameter.getListFilterParameter() != null) {
			for (QFilter qFilter : showParameter.getListFilterParameter().getQFilters()) {
				if (qFilter != null) {
					filter = filter == null ? qFilter : filter.and(qFilter);
				}
			}
		}
		return filter;
	}

	/** The plug-ins that listen to row clicks hear the bill list's row clicks. */
	protected void addBillListListener(BillList billList) {
		for (IFormPlugin plugin : getPluginProxy().getPlugIns()) {
			if (plugin instanceof ListRowClickListener) {
				billList.addListRowClickListener((ListRowClickListener) plugin);
			}
		}
	}

	/** The list plug-ins hear of the bill list's pages of rows before and while they are formatted. */
	private void addPackageDataListeners() {
		BillList billList = getBillList();
		if (billList != null && getPluginProxy() instanceof AbstractListViewPluginProxy && getListModel() instanceof ListModel) {
			AbstractListViewPluginProxy proxy = (AbstractListViewPluginProxy) getPluginProxy();
			billList.addPackageDataListener(proxy::firePackageData);
			((ListModel) getListModel()).setPackageDataListeners(billList.getPackageDataListeners());
			((ListModel) getListModel()).setBeforePackageDataListeners(Collections.singletonList(proxy::fireBeforePackageData));
		}
	}

	public void registerListener() {
		BillList billList = getBillList();
		if (billList != null) {
			addBillListListener(billList);
		}
		// the plug-ins hear the item clicks of the list's toolbar
		Control toolbar = getControl(ListShowParameter.TOOLBARID);
		if (toolbar != null) {
			for (IFormPlugin plugin : getPluginProxy().getPlugIns()) {
				if (plugin instanceof ItemClickListener) {
					toolbar.addItemClickListener((ItemClickListener) plugin);
				}
			}
		}
		// a lookup's OK and cancel buttons that no plug-in of the page handles are the list's own
		for (String key : new String[] { "btnok", "btncancel" }) {
			Control button = getControl(key);
			if (isLookup() && button != null && !button.hasClickListeners()) {
				button.addClickListener(this);
			}
		}
	}

	/** A lookup's OK returns the chosen rows, as a double click does; its cancel closes the list. */
	@Override
	public void click(EventObject evt) {
		if ("btnok".equals(((Control) evt.getSource()).getKey())) {
			returnLookupData();
		} else {
			close();
		}
	}

	/** A lookup returns the chosen rows; otherwise the base list does nothing. */
	protected void openBillOrReturnData() {
		if (isLookup()) {
			returnLookupData();
		}
	}

	/**
	 * Returns the selected rows (the focused row when none is selected) to the page that looked
	 * them up, and closes the list.
	 */
	protected void returnLookupData() {
		ListSelectedRowCollection rows = getSelectedRows();
		if (rows.isEmpty() && getCurrentSelectedRowInfo() != null) {
			rows.add(getCurrentSelectedRowInfo());
		}
		if (!checkSelectedRows(rows)) {
			return;
		}
		returnDataToParent(rows);
		close();
	}

	protected boolean checkSelectedRows(ListSelectedRowCollection listSelectedRowCollection) {
		return !listSelectedRowCollection.isEmpty();
	}

	/** A page opened from the list has closed: the list shows the current data. */
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		refresh();
	}

	/** The fields of the bill list's columns. */
	public List<ListField> getListFields() {
		BillList billList = getBillList();
		return billList == null ? new ArrayList<>() : billList.getListFields();
	}

	/** All conditions the bill list is queried with. */
	public FilterParameter getBillListFilterParameter() {
		BillList billList = getBillList();
		if (billList == null) {
			return getQueryFilterParameter();
		}
		return new FilterParameter(billList.getQFilters(), billList.getQueryFilterParameter().getOrderBy());
	}

	/** The conditions of the list page's filters. */
	public FilterParameter getListViewFilterParameter() {
		return getQueryFilterParameter();
	}

	public QueryResult queryData(int start, int limit) {
		return query(getBillListFilterParameter(), start, limit);
	}

	/** The rows of the selected bills. */
	public QueryResult queryDataBySelectedRows(ListSelectedRowCollection selectedRows) {
		List<Object> pkValues = new ArrayList<>(selectedRows.size());
		for (ListSelectedRow row : selectedRows) {
			pkValues.add(row.getPrimaryKeyValue());
		}
		String pkName = getListModel().getDataEntityType().getPrimaryKey().getName();
		FilterParameter filter = new FilterParameter(
				Collections.singletonList(new QFilter(pkName, "in", pkValues.toArray())), null);
		return query(filter, 0, -1);
	}

	private QueryResult query(FilterParameter filterParameter, int start, int limit) {
		ListModel model = (ListModel) getListModel();
		model.setFilterParameter(filterParameter);
		model.setListFields(getListFields());
		model.getData(start, limit);
		return model.getQueryResult();
	}

	public int queryBillDataCount() {
		BillList billList = getBillList();
		return billList == null ? 0 : billList.queryBillDataCount();
	}

	/** The totals of the given fields over every row the list's conditions give. */
	public List<SummaryResult> querySummaryResults(String... summaryFields) {
		ListModel model = (ListModel) getListModel();
		model.setFilterParameter(getBillListFilterParameter());
		List<ListField> listFields = new ArrayList<>(summaryFields.length);
		for (String field : summaryFields) {
			listFields.add(new ListField(field));
		}
		model.setListFields(listFields);
		return model.getSummaryResults();
	}

	/**
	 * Starts the import of the uploaded files into the bill as a background task, shown in the
	 * page's task list; the task reads the files, runs the import plug-ins and saves the rows.
	 * The task's progress page (bos_importtask) opens from the page, whose close calls it back.
	 */
	public static void importData(IFormView view, List<String> urls, String importType, List<String> plugins,
			String billFormId, String extendData) {
		Map<String, Object> params = new HashMap<>();
		params.put("ServiceAppId", view.getFormShowParameter().getServiceAppId());
		params.put("BillFormId", billFormId);
		params.put("Type", importType);
		params.put("ExtendData", extendData);
		params.put("Urls", urls);
		params.put("Plugins", plugins);
		JobInfo jobInfo = new JobInfo();
		jobInfo.setName(billFormId);
		jobInfo.setJobType(JobType.REALTIME);
		jobInfo.setAppId(view.getFormShowParameter().getServiceAppId());
		jobInfo.setTaskClassname("kd.bos.mvc.export.ImportDataTask");
		jobInfo.setParams(params);
		String taskId = ScheduleServiceHelper.dispatch(jobInfo);
		JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
		jobFormInfo.setParentPageId(view.getPageId());
		TaskClientProxy.addTask(view, jobFormInfo, ScheduleServiceHelper.queryTask(taskId));
		BillShowParameter progress = new BillShowParameter();
		progress.setFormId("bos_importtask");
		progress.setPkId(Long.valueOf(taskId));
		progress.getOpenStyle().setShowType(ShowType.Modal);
		progress.setCloseCallBack(new CloseCallBack(view.getClass().getName(), "importdata"));
		view.showForm(progress);
	}
}
