package kd.bos.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.filter.FilterColumn;

/**
 * What the controls of a list page share while the page is built and searched: the filter panel
 * writes the conditions it was searched with, the entry chosen and the archive to query, and the
 * list reads them back.
 */
public class ControlContext {

	private String billFormId;

	private String billListId = ListShowParameter.BILLLISTID;

	private String billListEntityId;

	private String f7SeletedControlId = ListShowParameter.F7SELECTEDLISTID;

	private String filterControlKey;

	private String mobileSearchId;

	private String entryEntity;

	private List<EntryEntityDto> entryEntityDtos = new ArrayList<>();

	private List<String> blackFields = new ArrayList<>();

	private boolean singleOrgMode;

	private boolean lookup;

	private boolean initDefaultValues = true;

	private boolean isolationOrg = true;

	private boolean multiOrgQuery;

	private boolean mainOrgNoLimit;

	private boolean clearSelection;

	private String routeKey;

	private String archiveKey;

	private ControlFilters controlFilters;

	private FilterParameter fastQueryFilterParameter = new FilterParameter();

	private FilterParameter clientQueryFilterParameter = new FilterParameter();

	private Map<String, List<CompareType>> fieldCompareTypeMap;

	private List<Long> selectedMainOrgIds = new ArrayList<>();

	private List<Consumer<FilterColumn>> filterColumnInitListeners = new ArrayList<>();

	public String getBillFormId() {
		return billFormId;
	}

	public void setBillFormId(String billFormId) {
		this.billFormId = billFormId;
	}

	public String getBillListId() {
		return billListId;
	}

	public void setBillListId(String billListId) {
		this.billListId = billListId;
	}

	/**
	 * The entity the list shows, when it is not the bill form's own.
	 */
	public String getBillListEntityId() {
		return billListEntityId;
	}

	public void setBillListEntityId(String billListEntityId) {
		this.billListEntityId = billListEntityId;
	}

	public String getF7SeletedControlId() {
		return f7SeletedControlId;
	}

	public void setF7SeletedControlId(String f7SeletedControlId) {
		this.f7SeletedControlId = f7SeletedControlId;
	}

	public String getFilterControlKey() {
		return filterControlKey;
	}

	public void setFilterControlKey(String filterControlKey) {
		this.filterControlKey = filterControlKey;
	}

	public String getMobileSearchId() {
		return mobileSearchId;
	}

	public void setMobileSearchId(String mobileSearchId) {
		this.mobileSearchId = mobileSearchId;
	}

	public String getEntryEntity() {
		return entryEntity;
	}

	public void setEntryEntity(String entryEntity) {
		this.entryEntity = entryEntity;
	}

	public List<EntryEntityDto> getEntryEntityDtos() {
		return entryEntityDtos;
	}

	public void setEntryEntityDtos(List<EntryEntityDto> entryEntityDtos) {
		this.entryEntityDtos = entryEntityDtos == null ? new ArrayList<>() : entryEntityDtos;
	}

	/**
	 * The fields the user may not see, by their first part.
	 */
	public List<String> getBlackFields() {
		return blackFields;
	}

	public void setBlackFields(List<String> blackFields) {
		this.blackFields = blackFields == null ? new ArrayList<>() : blackFields;
	}

	public boolean isSingleOrgMode() {
		return singleOrgMode;
	}

	public void setSingleOrgMode(boolean singleOrgMode) {
		this.singleOrgMode = singleOrgMode;
	}

	/**
	 * Whether the list is an F7 lookup.
	 */
	public boolean isLookup() {
		return lookup;
	}

	public void setLookup(boolean lookup) {
		this.lookup = lookup;
	}

	public boolean isInitDefaultValues() {
		return initDefaultValues;
	}

	public void setInitDefaultValues(boolean initDefaultValues) {
		this.initDefaultValues = initDefaultValues;
	}

	public boolean isIsolationOrg() {
		return isolationOrg;
	}

	public void setIsolationOrg(boolean isolationOrg) {
		this.isolationOrg = isolationOrg;
	}

	/**
	 * Whether the list may be queried over several organisations.
	 */
	public boolean isMultiOrgQuery() {
		return multiOrgQuery;
	}

	public void setMultiOrgQuery(boolean multiOrgQuery) {
		this.multiOrgQuery = multiOrgQuery;
	}

	public boolean isMainOrgNoLimit() {
		return mainOrgNoLimit;
	}

	public void setMainOrgNoLimit(boolean mainOrgNoLimit) {
		this.mainOrgNoLimit = mainOrgNoLimit;
	}

	/**
	 * Whether the list's selection is to be cleared, as the conditions changed.
	 */
	public boolean isClearSelection() {
		return clearSelection;
	}

	public void setClearSelection(boolean clearSelection) {
		this.clearSelection = clearSelection;
	}

	public String getRouteKey() {
		return routeKey;
	}

	public void setRouteKey(String routeKey) {
		this.routeKey = routeKey;
	}

	public String getArchiveKey() {
		return archiveKey;
	}

	public void setArchiveKey(String archiveKey) {
		this.archiveKey = archiveKey;
	}

	public ControlFilters getControlFilters() {
		return controlFilters;
	}

	public void setControlFilters(ControlFilters controlFilters) {
		this.controlFilters = controlFilters;
	}

	/**
	 * The values the filter panel was last searched with, by field name; empty before a search.
	 */
	public Map<String, List<Object>> getControlFiltersMap() {
		return controlFilters == null ? Collections.emptyMap() : controlFilters.getFilters();
	}

	public FilterParameter getFastQueryFilterParameter() {
		return fastQueryFilterParameter;
	}

	public void setFastQueryFilterParameter(FilterParameter fastQueryFilterParameter) {
		this.fastQueryFilterParameter = fastQueryFilterParameter;
	}

	public FilterParameter getClientQueryFilterParameter() {
		return clientQueryFilterParameter;
	}

	public void setClientQueryFilterParameter(FilterParameter clientQueryFilterParameter) {
		this.clientQueryFilterParameter = clientQueryFilterParameter;
	}

	public Map<String, List<CompareType>> getFieldCompareTypeMap() {
		return fieldCompareTypeMap;
	}

	public void setFieldCompareTypeMap(Map<String, List<CompareType>> fieldCompareTypeMap) {
		this.fieldCompareTypeMap = fieldCompareTypeMap;
	}

	public List<Long> getSelectedMainOrgIds() {
		return selectedMainOrgIds;
	}

	public void setSelectedMainOrgIds(List<Long> selectedMainOrgIds) {
		this.selectedMainOrgIds = selectedMainOrgIds == null ? new ArrayList<>() : selectedMainOrgIds;
	}

	/**
	 * Adds a listener told of each filter column of the panel as the column is set up.
	 */
	public void addFilterColumnInitListener(Consumer<FilterColumn> listener) {
		filterColumnInitListeners.add(listener);
	}

	/**
	 * Tells the listeners of a filter column being set up.
	 */
	public void fireFilterColumnInit(FilterColumn filterColumn) {
		for (Consumer<FilterColumn> listener : filterColumnInitListeners) {
			listener.accept(filterColumn);
		}
	}
}
