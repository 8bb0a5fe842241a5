package kd.bos.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.BindingContext;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.ListColumnCompareTypesSetListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.events.ListHyperLinkClickEvent;
import kd.bos.list.events.ListHyperLinkClickListener;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.plugin.AbstractListViewPluginProxy;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.mvc.list.ListModel;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * The grid of a list page. It lists the bills of one entity under the filters it is given; the
 * selected rows and the focused row are kept in the page cache by primary key, so they last
 * between requests; clicks on rows and hyperlinks go to the listeners.
 */
@KSObject
public class BillList extends AbstractGrid {

	private static final String SELECTED_ROWS = ".selectedrows";
	private static final String FOCUS_ROW = ".focusrow";

	/** Rows a page shows when neither the client nor the design says. */
	private static final int PAGE_ROWS = 20;

	private String entityId;

	private ControlContext context;

	private ListModel ownModel;

	private FilterParameter queryFilterParameter = new FilterParameter();

	private QFilter filter;

	private QFilter mainOrgQFilter;

	private boolean showDisabledData = true;

	private boolean sumDataLoadOnFirst;

	private boolean clearSelection;

	private List<ListRowClickListener> listRowClickListeners = new ArrayList<>();

	private List<ListRowClickListener> listRowDoubleClickListeners = new ArrayList<>();

	private List<ListHyperLinkClickListener> listHyperLinkClickListeners = new ArrayList<>();

	private List<Consumer<EventObject>> clearSelectionListeners = new ArrayList<>();

	private List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners = new ArrayList<>();

	private List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();

	/**
	 * The entity listed: the one set from the metadata, else the entity of the bill form the
	 * list page was opened for.
	 */
	@SimplePropertyAttribute
	public String getEntityId() {
		if (StringUtils.isBlank(entityId) && view != null && view.getFormShowParameter() instanceof ListShowParameter) {
			String billFormId = ((ListShowParameter) view.getFormShowParameter()).getBillFormId();
			if (StringUtils.isNotBlank(billFormId)) {
				return FormMetadataCache.getFormConfig(billFormId).getEntityTypeId();
			}
		}
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	@KSMethod
	public MainEntityType getEntityType() {
		return EntityMetadataCache.getDataEntityType(getEntityId());
	}

	/**
	 * The list model of the list page; on another page (a dynamic form that holds the list), one of
	 * the list's own, for its entity.
	 */
	public IListModel getListModel() {
		IListModel model = view.getService(IListModel.class);
		if (model == null && ownModel == null) {
			ownModel = new ListModel();
			ownModel.setPageId(view.getPageId());
			ownModel.setEntityId(getEntityId());
		}
		return model == null ? ownModel : model;
	}

	/**
	 * Lists the bills of the form on a page that is not a list page of its own: its entity, in the
	 * columns of its list design.
	 */
	public void setBillFormId(String billFormId) {
		setEntityId(FormMetadataCache.getFormConfig(billFormId).getEntityTypeId());
		ownModel = null;
		getItems().clear();
		getItems().addAll(getListColumnItems(billFormId));
	}

	/**
	 * The columns (with their grid) of the bill form's list design; none when it has no list design.
	 */
	public static List<Control> getListColumnItems(String billFormId) {
		Map<String, Object> listMeta = FormMetadataCache.getListMeta(billFormId);
		Object design = listMeta == null ? null : listMeta.get(BillList.class.getSimpleName());
		return design instanceof String ? ((BillList) ControlTypes.fromJsonString((String) design)).getItems()
				: new ArrayList<>();
	}

	public ControlContext getContext() {
		return context;
	}

	public void setContext(ControlContext context) {
		this.context = context;
	}

	public FilterParameter getQueryFilterParameter() {
		return queryFilterParameter;
	}

	public void setQueryFilterParameter(FilterParameter queryFilterParameter) {
		this.queryFilterParameter = queryFilterParameter;
	}

	public QFilter getFilter() {
		return filter;
	}

	/**
	 * A condition the list applies besides its query filter.
	 */
	@KSMethod
	public void setFilter(QFilter filter) {
		this.filter = filter;
	}

	public QFilter getMainOrgQFilter() {
		return mainOrgQFilter;
	}

	public void setMainOrgQFilter(QFilter mainOrgQFilter) {
		this.mainOrgQFilter = mainOrgQFilter;
	}

	public boolean isShowDisabledData() {
		return showDisabledData;
	}

	public void setShowDisabledData(boolean showDisabledData) {
		this.showDisabledData = showDisabledData;
	}

	public boolean isSumDataLoadOnFirst() {
		return sumDataLoadOnFirst;
	}

	public void setSumDataLoadOnFirst(boolean sumDataLoadOnFirst) {
		this.sumDataLoadOnFirst = sumDataLoadOnFirst;
	}

	public boolean isClearSelection() {
		return clearSelection;
	}

	/**
	 * Asks for the selection to be cleared at the next refresh.
	 */
	public void setClearSelection(boolean clearSelection) {
		this.clearSelection = clearSelection;
	}

	/**
	 * All the conditions the list is queried with: the query filter's, those of the filter panel's
	 * last search, the list's own condition and the main organisation's.
	 */
	public List<QFilter> getQFilters() {
		List<QFilter> filters = new ArrayList<>();
		for (FilterParameter parameter : new FilterParameter[] { queryFilterParameter,
				context == null ? null : context.getClientQueryFilterParameter() }) {
			for (QFilter qFilter : parameter == null ? new ArrayList<QFilter>() : parameter.getQFilters()) {
				if (qFilter != null) {
					filters.add(qFilter);
				}
			}
		}
		if (filter != null) {
			filters.add(filter);
		}
		if (mainOrgQFilter != null) {
			filters.add(mainOrgQFilter);
		}
		return filters;
	}

	/**
	 * The number of bills the list holds under its conditions.
	 */
	@KSMethod
	public int queryBillDataCount() {
		MainEntityType entityType = getEntityType();
		return ORM.create().count(entityType.getDBRouteKey(), entityType.getName(), entityType.getPrimaryKey().getName(),
				getQFilters().toArray(new QFilter[0]));
	}

	@KSMethod
	public void addListRowClickListener(ListRowClickListener listener) {
		listRowClickListeners.add(listener);
	}

	@KSMethod
	public void addListRowDoubleClickListener(ListRowClickListener listener) {
		listRowDoubleClickListeners.add(listener);
	}

	@KSMethod
	public void addListHyperLinkClickListener(ListHyperLinkClickListener listener) {
		listHyperLinkClickListeners.add(listener);
	}

	public void addClearSelectionListener(Consumer<EventObject> listener) {
		clearSelectionListeners.add(listener);
	}

	public void addListColumnCompareTypesSetListener(ListColumnCompareTypesSetListener listener) {
		listColumnCompareTypesSetListeners.add(listener);
	}

	public List<ListColumnCompareTypesSetListener> getListColumnCompareTypesSetListeners() {
		return listColumnCompareTypesSetListeners;
	}

	@KSMethod
	public void addPackageDataListener(Consumer<PackageDataEvent> listener) {
		packageDataListeners.add(listener);
	}

	public List<Consumer<PackageDataEvent>> getPackageDataListeners() {
		return packageDataListeners;
	}

	/**
	 * The selected rows, in the order they were selected; a basedata's with their number and name.
	 */
	@KSMethod
	public ListSelectedRowCollection getSelectedRows() {
		ListSelectedRowCollection rows = new ListSelectedRowCollection();
		String json = getPageCache().get(getKey() + SELECTED_ROWS);
		if (StringUtils.isNotBlank(json)) {
			for (Object pk : SerializationUtils.fromJsonStringToList(json, Object.class)) {
				rows.add(new ListSelectedRow(ListSelectedRow.toLongKey(pk)));
			}
		}
		if (getEntityType() instanceof BasedataEntityType && !rows.isEmpty()) {
			// a basedata's rows carry its number and name, of the rows' data that BillListSelection loads
			BasedataEntityType type = (BasedataEntityType) getEntityType();
			Map<Object, DynamicObject> data = new BillListSelection(this).getAllSelectedRowsData(rows);
			for (ListSelectedRow row : rows) {
				DynamicObject obj = data.get(row.getPrimaryKeyValue());
				if (obj != null) {
					row.setNumber(StringUtils.isBlank(type.getNumberProperty()) ? null : obj.getString(type.getNumberProperty()));
					row.setName(StringUtils.isBlank(type.getNameProperty()) ? null : obj.getString(type.getNameProperty()));
				}
			}
		}
		return rows;
	}

	/**
	 * Selects the rows with the given primary keys, in place of the former selection.
	 */
	public void setSelectedRows(List<Object> primaryKeys) {
		if (primaryKeys == null || primaryKeys.isEmpty()) {
			getPageCache().remove(getKey() + SELECTED_ROWS);
		} else {
			getPageCache().put(getKey() + SELECTED_ROWS, SerializationUtils.toJsonString(primaryKeys));
		}
	}

	/**
	 * Puts the selected rows in the order of the given keys (as text); rows whose key is not
	 * given keep their order after them. The new order is kept as the selection's.
	 */
	public ListSelectedRowCollection sortListSelectedRowsByKeys(List<Object> keys) {
		ListSelectedRowCollection selected = getSelectedRows();
		ListSelectedRowCollection sorted = new ListSelectedRowCollection();
		if (keys != null) {
			for (Object key : keys) {
				for (ListSelectedRow row : selected) {
					if (String.valueOf(row.getPrimaryKeyValue()).equals(String.valueOf(key)) && !sorted.contains(row)) {
						sorted.add(row);
					}
				}
			}
		}
		for (ListSelectedRow row : selected) {
			if (!sorted.contains(row)) {
				sorted.add(row);
			}
		}
		List<Object> primaryKeys = new ArrayList<>();
		for (ListSelectedRow row : sorted) {
			primaryKeys.add(row.getPrimaryKeyValue());
		}
		setSelectedRows(primaryKeys);
		return sorted;
	}

	/**
	 * The focused row, or null when no row has the focus.
	 */
	public ListSelectedRow getCurrentSelectedRowInfo() {
		String pk = getPageCache().get(getKey() + FOCUS_ROW);
		return StringUtils.isBlank(pk) ? null : new ListSelectedRow(ListSelectedRow.toLongKey(SerializationUtils.fromJsonString(pk, Object.class)));
	}

	@KSMethod
	public Object getFocusRowPkId() {
		ListSelectedRow row = getCurrentSelectedRowInfo();
		return row == null ? null : row.getPrimaryKeyValue();
	}

	/**
	 * Clears the selection and the focus, on the client too, and tells the listeners.
	 */
	@KSMethod
	public void clearSelection() {
		getPageCache().remove(getKey() + SELECTED_ROWS);
		getPageCache().remove(getKey() + FOCUS_ROW);
		clientViewProxy.invokeControlMethod(getKey(), "clearSelection");
		EventObject evt = new EventObject(this);
		for (Consumer<EventObject> listener : clearSelectionListeners) {
			listener.accept(evt);
		}
	}

	/**
	 * Takes the row with the given primary key out of the selection.
	 */
	public void restoreSelection(String primaryKey) {
		List<Object> keys = new ArrayList<>();
		for (ListSelectedRow row : getSelectedRows()) {
			if (!String.valueOf(row.getPrimaryKeyValue()).equals(primaryKey)) {
				keys.add(row.getPrimaryKeyValue());
			}
		}
		setSelectedRows(keys);
		clientViewProxy.invokeControlMethod(getKey(), "restoreSelection", primaryKey);
	}

	/**
	 * Binds the list again, clearing the selection first when that was asked for.
	 */
	@KSMethod
	public void refresh() {
		if (clearSelection) {
			clearSelection = false;
			clearSelection();
		}
		bindData(new BindingContext(getListModel()));
	}

	/**
	 * Sends the current page of the listed rows to the client: the fields of the list's columns,
	 * formatted; the rows of the provider a plug-in hands in, else of the list model's own, under the
	 * list's conditions and those the plug-ins add in setFilter; the page and its size of the grid's
	 * state, else the first page of the design's page rows.
	 */
	@Override
	public void bindData(BindingContext bindingContext) {
		IListModel model = getListModel();
		BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs(this);
		SetFilterEvent filterEvent = new SetFilterEvent(this, getQFilters(),
				queryFilterParameter == null ? null : queryFilterParameter.getOrderBy());
		AbstractListViewPluginProxy proxy = getPluginProxy();
		if (proxy != null) {
			proxy.fireBeforeCreateListDataProvider(providerArgs);
			proxy.fireSetFilter(filterEvent);
		}
		model.setProvider(providerArgs.getListDataProvider());
		model.setFilterParameter(new FilterParameter(filterEvent.getMergeQFilters(), filterEvent.getOrderBy()));
		model.setListFields(getListFields());
		GridState state = getEntryState();
		int pageRows = state.getPageRows() > 0 ? state.getPageRows() : getPageRow() > 0 ? getPageRow() : PAGE_ROWS;
		int pageIndex = Math.max(state.getCurrentPageIndex(), 1);
		// the rows the query caches are kept under the list's page and key, for the readers of its cached rows
		PageRowCacheUtils.setPageId(view.getPageId());
		PageRowCacheUtils.setControlKey(getKey());
		Map<String, Object> data = model.getData((pageIndex - 1) * pageRows, pageRows);
		data.put("pagerows", pageRows);
		data.put("pageindex", pageIndex);
		clientViewProxy.setEntryProperty(getKey(), "data", data);
	}

	/**
	 * The columns of the list's design, after the plug-ins' beforeCreateListColumns.
	 */
	public List<IListColumn> getListColumns() {
		BeforeCreateListColumnsArgs args = ViewCommonUtil.createBeforeCreateListColumnArgs(this);
		AbstractListViewPluginProxy proxy = getPluginProxy();
		if (proxy != null) {
			proxy.fireBeforeCreateListColumns(args);
		}
		return args.getListColumns();
	}

	/**
	 * The query fields the list's columns show, in their order.
	 */
	public List<ListField> getListFields() {
		Map<String, ListField> fields = new LinkedHashMap<>();
		for (IListColumn column : getListColumns()) {
			column.addFieldSet(fields, getEntityType(), false, true, context != null && context.isLookup());
		}
		return new ArrayList<>(fields.values());
	}

	private AbstractListViewPluginProxy getPluginProxy() {
		Object proxy = view.getService(FormViewPluginProxy.class);
		return proxy instanceof AbstractListViewPluginProxy ? (AbstractListViewPluginProxy) proxy : null;
	}

	/**
	 * Called by the client when a row is clicked: the row gets the focus, the selection is the one
	 * the client posts (the data of its selected rows, their key first), else the clicked row, and
	 * the listeners are told.
	 */
	public void listRowClick(int row, Object primaryKey) {
		primaryKey = ListSelectedRow.toLongKey(primaryKey);
		getPageCache().put(getKey() + FOCUS_ROW, SerializationUtils.toJsonString(primaryKey));
		List<Object> keys = new ArrayList<>();
		Object selDatas = getEntryState().get("selDatas");
		for (Object data : selDatas instanceof List ? (List<?>) selDatas : new ArrayList<>()) {
			Object key = data instanceof List ? ((List<?>) data).get(0) : data;
			keys.add(ListSelectedRow.toLongKey(key));
		}
		setSelectedRows(keys.isEmpty() ? Collections.singletonList(primaryKey) : keys);
		ListRowClickEvent evt = new ListRowClickEvent(this, row, getEntryState().getCurrentPageIndex(), getSelectedRows(),
				new ListSelectedRow(primaryKey));
		for (ListRowClickListener listener : listRowClickListeners) {
			listener.listRowClick(evt);
		}
	}

	/**
	 * Called by the client when a row is double-clicked; the row gets the focus.
	 */
	public void listRowDoubleClick(int row, Object primaryKey) {
		primaryKey = ListSelectedRow.toLongKey(primaryKey);
		getPageCache().put(getKey() + FOCUS_ROW, SerializationUtils.toJsonString(primaryKey));
		ListRowClickEvent evt = new ListRowClickEvent(this, row, getEntryState().getCurrentPageIndex(), getSelectedRows(),
				new ListSelectedRow(primaryKey));
		for (ListRowClickListener listener : listRowDoubleClickListeners) {
			listener.listRowDoubleClick(evt);
		}
	}

	/**
	 * A hyperlink cell of the focused row was clicked: both kinds of hyperlink listeners are told,
	 * with the row.
	 */
	@Override
	public void hyperLinkClick(String fieldName, int row) {
		ListHyperLinkClickEvent evt = new ListHyperLinkClickEvent(this, fieldName, row, getCurrentSelectedRowInfo());
		for (HyperLinkClickListener listener : hyperLinkClickListeners) {
			listener.hyperLinkClick(evt);
		}
		for (ListHyperLinkClickListener listener : listHyperLinkClickListeners) {
			listener.hyperLinkClick(evt);
		}
	}

	private IPageCache getPageCache() {
		return view.getService(IPageCache.class);
	}
}
