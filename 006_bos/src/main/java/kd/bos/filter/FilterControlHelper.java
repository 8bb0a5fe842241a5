package kd.bos.filter;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IFilterModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.SortObject;
import kd.bos.entity.filter.SortType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FilterF7Helper;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.AfterSearchClickListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.list.ControlContext;
import kd.bos.list.LinkQueryPkIdCollection;
import kd.bos.list.ListCache;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;

/**
 * Does the work of a filter panel (or a mobile filter) for one request: turns the rows its parts
 * sent into the conditions of the list, put in the shared context; tells the search listeners;
 * opens the F7 of a base data column and hands the rows picked back to the client.
 */
public class FilterControlHelper {

	private static final String FASTFILTER = "fastfilter";

	private static final String FIELD_NAME = "FieldName";

	private static final String VALUE = "Value";

	private static final String DEFAULT_F7_LIST = "bos_listf7";

	private final Container control;

	private final IFilterModel filterModel;

	private final MainEntityType entityType;

	private final ControlContext context;

	private final ListCache listCache;

	private List<SearchClickListener> searchClickListeners = new ArrayList<>();

	private List<AfterSearchClickListener> afterSearchClickListeners = new ArrayList<>();

	private List<BeforeFilterF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

	private LinkQueryPkIdCollection linkQueryPkIdCollection = new LinkQueryPkIdCollection();

	private List<QFilter> fastQFilters = new ArrayList<>();

	private Map<String, List<Object>> currentCommonFilter = new HashMap<>();

	private String selectedCommomFilterFieldName = "";

	private List<Object> selectedCommomFilterFieldValues = new ArrayList<>();

	public FilterControlHelper(Container control, IFilterModel filterModel, MainEntityType entityType,
			ControlContext context, ListCache listCache) {
		this.control = control;
		this.filterModel = filterModel;
		this.entityType = entityType;
		this.context = context;
		this.listCache = listCache;
	}

	public void setSearchClickListeners(List<SearchClickListener> searchClickListeners) {
		this.searchClickListeners = searchClickListeners;
	}

	public void setAfterSearchClickListeners(List<AfterSearchClickListener> afterSearchClickListeners) {
		this.afterSearchClickListeners = afterSearchClickListeners;
	}

	public void setBeforeF7SelectListeners(List<BeforeFilterF7SelectListener> beforeF7SelectListeners) {
		this.beforeF7SelectListeners = beforeF7SelectListeners;
	}

	/**
	 * The bills the list was opened to show; the conditions then keep to them.
	 */
	public void setLinkQueryPkIdCollection(LinkQueryPkIdCollection linkQueryPkIdCollection) {
		this.linkQueryPkIdCollection = linkQueryPkIdCollection == null ? new LinkQueryPkIdCollection()
				: linkQueryPkIdCollection;
	}

	public String getSelectedCommomFilterFieldName() {
		return selectedCommomFilterFieldName;
	}

	public List<Object> getSelectedCommomFilterFieldValues() {
		return selectedCommomFilterFieldValues;
	}

	public void buildContext(Map<String, List<Map<String, List<Object>>>> filterValues) {
		buildContext(filterValues, false);
	}

	/**
	 * Turns the rows into the list's conditions: the fast search rows into a text search of
	 * their fields, the other rows through the entity's filter builder. The context gets the
	 * conditions, and the main organisations searched, which, when they are to be checked, keep
	 * only those the user has rights on.
	 */
	public void buildContext(Map<String, List<Map<String, List<Object>>>> filterValues, boolean isNeedCheckMainOrgs) {
		List<Map<String, List<Object>>> fastRows = filterValues.get(FASTFILTER);
		List<Map<String, List<Object>>> otherRows = new ArrayList<>();
		for (Map.Entry<String, List<Map<String, List<Object>>>> entry : filterValues.entrySet()) {
			if (!FASTFILTER.equals(entry.getKey()) && entry.getValue() != null) {
				otherRows.addAll(entry.getValue());
			}
		}
		fastQFilters = buildFastQFilters(fastRows);
		context.setFastQueryFilterParameter(new FilterParameter(fastQFilters, null));

		currentCommonFilter = new HashMap<>();
		List<Long> mainOrgIds = new ArrayList<>();
		MainOrgProp mainOrgProp = entityType.getMainOrgProperty();
		FilterObject filterObject = filterModel.getFilterObject();
		for (Map<String, List<Object>> row : otherRows) {
			List<Object> fieldNames = row.get(FIELD_NAME);
			if (fieldNames == null || fieldNames.isEmpty() || fieldNames.get(0) == null) {
				continue;
			}
			String fieldName = fieldNames.get(0).toString();
			List<Object> values = row.get(VALUE) == null ? new ArrayList<>() : row.get(VALUE);
			currentCommonFilter.put(fieldName, values);
			FilterField filterField = getFilterField(fieldName);
			if (filterField == null) {
				continue;
			}
			filterObject.addField(filterField);
			if (mainOrgProp != null && filterField.getSrcFieldProp() != null
					&& mainOrgProp.getName().equals(filterField.getSrcFieldProp().getName())) {
				addLongValues(mainOrgIds, values);
			}
		}
		FilterBuilder filterBuilder = new FilterBuilder(entityType, filterObject);
		filterBuilder.setFieldCompareTypeMap(context.getFieldCompareTypeMap());
		filterBuilder.setUserService(filterObject.getUserService());
		filterBuilder.setSchemeSetting(otherRows, true);
		List<QFilter> qFilters = new ArrayList<>();
		if (!filterObject.getFilterRows().isEmpty()) {
			filterObject.buildFilter(false);
			QFilter qFilter = filterObject.getFilterResult().getQFilter();
			if (qFilter != null) {
				qFilters.add(qFilter);
			}
		}
		if (!linkQueryPkIdCollection.isEmpty()) {
			qFilters.add(linkQueryPkIdCollection.toQFilter());
		}
		SortObject sortObject = filterModel.getSortObject();
		String orderBy = sortObject == null || sortObject.isEmpty() ? null : sortObject.getOrderBy();
		context.setClientQueryFilterParameter(new FilterParameter(qFilters, orderBy));
		context.setMainOrgNoLimit(filterBuilder.isMainOrgNoLimit());
		if (isNeedCheckMainOrgs) {
			mainOrgIds = keepPermittedOrgs(mainOrgIds);
		}
		filterModel.setSelectedMainOrgIds(mainOrgIds);
		context.setSelectedMainOrgIds(mainOrgIds);
	}

	/**
	 * The field of a row: the one a column of the control filters on, else the entity's own.
	 */
	private FilterField getFilterField(String fieldName) {
		FilterField filterField = FilterBuilder.getFilterField(filterModel.getFilterObject(), fieldName);
		if (filterField != null) {
			return filterField;
		}
		for (FilterColumn filterColumn : getAllFilterColumns()) {
			FilterField columnField = filterColumn.getFilterField();
			if (columnField != null && fieldName.equals(columnField.getFieldName())) {
				return columnField;
			}
		}
		return FilterField.create(entityType, fieldName);
	}

	/**
	 * Each fast search row searches its values in its fields: a value matches when any field
	 * holds it (text fields by part, number fields exactly); all values of a row must match.
	 */
	private List<QFilter> buildFastQFilters(List<Map<String, List<Object>>> fastRows) {
		List<QFilter> qFilters = new ArrayList<>();
		if (fastRows == null) {
			return qFilters;
		}
		for (Map<String, List<Object>> row : fastRows) {
			List<Object> fieldNames = row.get(FIELD_NAME);
			List<Object> values = row.get(VALUE);
			if (fieldNames == null || values == null) {
				continue;
			}
			for (Object value : values) {
				if (value == null || StringUtils.isBlank(value.toString())) {
					continue;
				}
				QFilter valueFilter = null;
				for (Object fieldName : fieldNames) {
					QFilter fieldFilter = buildFastQFilter(fieldName.toString(), value.toString().trim());
					if (fieldFilter != null) {
						valueFilter = valueFilter == null ? fieldFilter : valueFilter.or(fieldFilter);
					}
				}
				if (valueFilter != null) {
					qFilters.add(valueFilter);
				}
			}
		}
		return qFilters;
	}

	private QFilter buildFastQFilter(String fieldName, String value) {
		FilterField filterField = getFilterField(fieldName);
		String name = filterField == null ? fieldName : filterField.getFieldName();
		int fieldType = filterField == null ? Types.VARCHAR : filterField.getFieldType();
		switch (fieldType) {
			case Types.BIGINT:
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.TINYINT:
			case Types.DECIMAL:
			case Types.NUMERIC:
			case Types.DOUBLE:
			case Types.FLOAT:
				try {
					return new QFilter(name, "=", new BigDecimal(value));
				} catch (NumberFormatException e) {
					return null;
				}
			case Types.DATE:
			case Types.TIMESTAMP:
			case Types.TIME:
			case Types.BIT:
			case Types.BOOLEAN:
				return null;
			default:
				return QFilter.like(name, "%" + value + "%");
		}
	}

	private static void addLongValues(List<Long> ids, List<Object> values) {
		for (Object value : values) {
			if (value == null || StringUtils.isBlank(value.toString())) {
				continue;
			}
			try {
				ids.add(Long.valueOf(value.toString()));
			} catch (NumberFormatException e) {
				// a constant compare rather than an organisation
			}
		}
	}

	private List<Long> keepPermittedOrgs(List<Long> mainOrgIds) {
		if (mainOrgIds.isEmpty()) {
			return mainOrgIds;
		}
		PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
		HasPermOrgResult permOrgs = permissionService
				.getUserHasPermOrgs(Long.parseLong(RequestContext.get().getUserId()));
		if (permOrgs.hasAllOrgPerm()) {
			return mainOrgIds;
		}
		List<Long> permitted = new ArrayList<>();
		for (Long orgId : mainOrgIds) {
			if (permOrgs.getHasPermOrgs().contains(orgId)) {
				permitted.add(orgId);
			}
		}
		return permitted;
	}

	/**
	 * Builds the conditions of a search and tells the listeners: first the search listeners,
	 * which may add conditions of their own, then those after the search.
	 */
	public void parseFilterValues(Map<String, List<Map<String, List<Object>>>> filterValues, String entryEntity) {
		try {
			buildContext(filterValues);
		} catch (RuntimeException e) {
			// a refused search is not kept: the page's next requests take the conditions searched before it
			listCache.restoreCachedFilterValues();
			throw e;
		}
		context.setEntryEntity(entryEntity);
		SearchClickEvent evt = new SearchClickEvent(control, filterValues, entryEntity, filterModel,
				context.getClientQueryFilterParameter(), currentCommonFilter, fastQFilters);
		for (SearchClickListener listener : searchClickListeners) {
			listener.click(evt);
		}
		for (AfterSearchClickListener listener : afterSearchClickListeners) {
			listener.afterSearchClick(evt);
		}
	}

	/**
	 * A search of a mobile filter, with the order its sort rows ask for.
	 */
	public void parseFilterValues(Map<String, List<Map<String, List<Object>>>> filterValues,
			List<Map<String, List<Object>>> sortFilter, String entryEntity) {
		SortObject sortObject = filterModel.getSortObject();
		if (sortObject != null && sortFilter != null) {
			for (Map<String, List<Object>> row : sortFilter) {
				List<Object> fieldNames = row.get(FIELD_NAME);
				List<Object> values = row.get(VALUE);
				if (fieldNames == null || fieldNames.isEmpty() || values == null || values.isEmpty()
						|| values.get(0) == null) {
					continue;
				}
				sortObject.addSortField(fieldNames.get(0).toString(), toSortType(values.get(0).toString()));
			}
		}
		parseFilterValues(filterValues, entryEntity);
	}

	private static SortType toSortType(String value) {
		for (SortType sortType : SortType.values()) {
			if (sortType.name().equalsIgnoreCase(value)) {
				return sortType;
			}
		}
		return SortType.NotOrder;
	}

	private List<FilterColumn> getAllFilterColumns() {
		List<FilterColumn> filterColumns = new ArrayList<>();
		for (Control item : control.getItems()) {
			if (item instanceof AbstractFilterGridView) {
				filterColumns.addAll(((AbstractFilterGridView) item).getFilterColumns());
			} else if (item instanceof FilterColumn) {
				filterColumns.add((FilterColumn) item);
			}
		}
		return filterColumns;
	}

	/**
	 * The column of the given part of the panel that filters on the field, or null.
	 */
	public FilterColumn getFilterColumn(String fieldName, Class<? extends AbstractFilterGridView> viewClass) {
		for (Control item : control.getItems()) {
			if (viewClass.isInstance(item)) {
				FilterColumn filterColumn = findColumn(((AbstractFilterGridView) item).getFilterColumns(), fieldName);
				if (filterColumn != null) {
					return filterColumn;
				}
			}
		}
		return null;
	}

	/**
	 * The column of a mobile filter that filters on the field, or null.
	 */
	public FilterColumn getFilterColumn(String fieldName) {
		return findColumn(getAllFilterColumns(), fieldName);
	}

	private static FilterColumn findColumn(List<FilterColumn> filterColumns, String fieldName) {
		for (FilterColumn filterColumn : filterColumns) {
			if (fieldName.equals(filterColumn.getFieldName()) || fieldName.equals(filterColumn.getFilterFieldName())) {
				return filterColumn;
			}
		}
		return null;
	}

	/**
	 * The F7 list of the base data of the column, whose picked rows go back to the given client
	 * method: restricted by the columns it depends on, and by what the F7 listeners add.
	 */
	public FilterF7Helper createF7FormShowParameter(String fieldName, String callBackMethod, FilterColumn filterColumn,
			String entityId) {
		if (filterColumn == null || !(filterColumn.getLatestParent() instanceof BasedataProp)) {
			throw new KDBizException(BosErrorCode.fieldNotExist,
					new Object[] {entityType.getName(), fieldName});
		}
		BasedataProp basedataProp = (BasedataProp) filterColumn.getLatestParent();
		String baseEntityId = StringUtils.isNotBlank(entityId) ? entityId : basedataProp.getBaseEntityId();
		FilterF7Helper f7Helper = new FilterF7Helper(filterColumn, callBackMethod, control.getKey());
		FormConfig listConfig = FormMetadataCache.getListFormConfig(baseEntityId);
		f7Helper.setF7BillFormId(baseEntityId);
		f7Helper.setFormId(listConfig == null ? DEFAULT_F7_LIST : listConfig.getF7ListFormId());
		f7Helper.setLookUp(true);
		f7Helper.setCaption(ResManager.loadKDString("选择", "FilterControlHelper_0", "bos-form-core"));
		String refPropKey = filterColumn.getFilterField() == null ? null : filterColumn.getFilterField().getRefPropKey();
		List<QFilter> qFilters = filterColumn.getFilter(basedataProp);
		boolean isMulti = filterColumn instanceof CommonFilterColumn && ((CommonFilterColumn) filterColumn).isMulti();
		BeforeFilterF7SelectEvent evt = new BeforeFilterF7SelectEvent(baseEntityId, refPropKey, isMulti, fieldName,
				new Object[0], qFilters);
		for (BeforeFilterF7SelectListener listener : beforeF7SelectListeners) {
			listener.beforeF7Select(evt);
		}
		f7Helper.setRefPropKey(evt.getRefPropKey());
		f7Helper.setMulti(isMulti);
		f7Helper.getListFilterParameter().getQFilters().addAll(evt.getMergeQFilters());
		f7Helper.getCustomParams().putAll(evt.getCustomParams());
		return f7Helper;
	}

	/**
	 * Hands the rows picked in a column's F7 back to the client method the action id names, with
	 * the field, the client type and the row; a closed F7 with nothing picked does nothing.
	 */
	public void closeCallBackForBaseData(ClosedCallBackEvent e, String[] actionIds) {
		if (!(e.getReturnData() instanceof ListSelectedRowCollection) || actionIds.length < 2) {
			return;
		}
		ListSelectedRowCollection rows = (ListSelectedRowCollection) e.getReturnData();
		String method = actionIds[0];
		String fieldName = actionIds[1];
		List<Object> values = new ArrayList<>();
		List<Map<String, Object>> items = new ArrayList<>();
		Set<Object> seen = new LinkedHashSet<>();
		for (ListSelectedRow row : rows) {
			Object pk = row.getPrimaryKeyValue();
			if (pk == null || !seen.add(pk)) {
				continue;
			}
			values.add(pk.toString());
			Map<String, Object> item = new HashMap<>();
			item.put("value", pk.toString());
			item.put("caption", StringUtils.isNotBlank(row.getName()) ? row.getName()
					: StringUtils.isNotBlank(row.getNumber()) ? row.getNumber() : pk.toString());
			items.add(item);
		}
		Map<String, Object> clientMeta = new HashMap<>();
		clientMeta.put("fieldName", fieldName);
		if (actionIds.length > 3) {
			clientMeta.put("clientType", Integer.parseInt(actionIds[2]));
			clientMeta.put("rowIndex", Integer.parseInt(actionIds[3]));
		}
		clientMeta.put("value", values);
		clientMeta.put("items", items);
		selectedCommomFilterFieldName = fieldName;
		selectedCommomFilterFieldValues = values;
		IClientViewProxy proxy = control.getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(control.getKey(), method, clientMeta);
		listCache.savePageCache();
	}

	/**
	 * Gives a mobile filter's column whose field the entity doesn't hold a text property of its
	 * own.
	 */
	public static void createBlankProp(FilterColumn filterColumn) {
		filterColumn.addProp();
	}
}
