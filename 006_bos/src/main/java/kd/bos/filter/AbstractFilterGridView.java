package kd.bos.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ControlContext;

/**
 * A part of a filter panel that holds filter columns: the fast search, the common filter or the
 * scheme filter. It sets its columns up for the panel's entity and context, and builds their
 * client metadata and default filter rows.
 */
public abstract class AbstractFilterGridView extends Container {

	private static final String FIELD_NAME = "FieldName";

	private static final String COMPARE = "Compare";

	private static final String VALUE = "Value";

	private int visible = 11;

	protected ControlContext context;

	protected MainEntityType entityType;

	private List<Consumer<SetFilterEvent>> setFilterListeners = new ArrayList<>();

	/**
	 * The key under which the panel sends the part's metadata to the client.
	 */
	public abstract String getClientKey();

	@SimplePropertyAttribute
	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	public ControlContext getContext() {
		return context;
	}

	public void setContext(ControlContext context) {
		this.context = context;
	}

	public MainEntityType getEntityType() {
		return entityType;
	}

	public void setEntityType(MainEntityType entityType) {
		this.entityType = entityType;
	}

	public void setSetFilterListeners(List<Consumer<SetFilterEvent>> setFilterListeners) {
		this.setFilterListeners = setFilterListeners;
	}

	/**
	 * The filter columns of the part, in their order.
	 */
	public List<FilterColumn> getFilterColumns() {
		List<FilterColumn> filterColumns = new ArrayList<>();
		for (Control item : getItems()) {
			if (item instanceof FilterColumn) {
				filterColumns.add((FilterColumn) item);
			}
		}
		return filterColumns;
	}

	public void addFilterColumn(FilterColumn filterColumn) {
		filterColumn.setParentViewKey(getKey());
		getItems().add(filterColumn);
	}

	/**
	 * Sets each column up for the panel: its view, entity, context and set-filter listeners; the
	 * context's listeners are told of it, then it takes its field's settings and defaults.
	 */
	public void initProperties() {
		for (FilterColumn filterColumn : getFilterColumns()) {
			bindColumn(filterColumn);
			if (filterColumn instanceof CommonFilterColumn) {
				((CommonFilterColumn) filterColumn).setSetFilterListeners(setFilterListeners);
			}
			if (context != null) {
				context.fireFilterColumnInit(filterColumn);
			}
			filterColumn.initProperties();
		}
	}

	/**
	 * Makes the columns usable again once plug-ins may have added or changed some.
	 */
	void fixContext() {
		for (FilterColumn filterColumn : getFilterColumns()) {
			bindColumn(filterColumn);
			filterColumn.fixContext();
		}
	}

	private void bindColumn(FilterColumn filterColumn) {
		filterColumn.setParentViewKey(getKey());
		if (getView() != null) {
			filterColumn.setView(getView());
		}
		if (filterColumn.getEntityType() != entityType) {
			filterColumn.setEntityType(entityType);
		}
		filterColumn.setContext(context);
	}

	/**
	 * The client metadata of the part: its columns under "conditions".
	 */
	public Map<String, Object> createFilterColumns() {
		Map<String, Object> meta = new HashMap<>();
		meta.put("vi", visible);
		meta.put("conditions", createFilterColumns(getFilterColumns(), entityType));
		return meta;
	}

	/**
	 * The client metadata of the columns, for the entity.
	 */
	public static List<Map<String, Object>> createFilterColumns(List<FilterColumn> filterColumns,
			MainEntityType entityType) {
		List<Map<String, Object>> columns = new ArrayList<>(filterColumns.size());
		for (FilterColumn filterColumn : filterColumns) {
			if (filterColumn.getEntityType() == null && entityType != null) {
				filterColumn.setEntityType(entityType);
			}
			columns.add(filterColumn.createColumn());
		}
		return columns;
	}

	/**
	 * The filter rows the columns' default values make, one a column that has any: the field,
	 * the compare and the values. A default that is itself a compare of the column (such as the
	 * current user) is sent as the compare; otherwise the field's default compare is taken, its
	 * multiple one for several values.
	 */
	public static List<Map<String, List<Object>>> getFilterValues(List<FilterColumn> filterColumns,
			MainEntityType entityType) {
		List<Map<String, List<Object>>> filterValues = new ArrayList<>();
		for (FilterColumn filterColumn : filterColumns) {
			if (filterColumn.getEntityType() == null && entityType != null) {
				filterColumn.setEntityType(entityType);
			}
			List<Object> defaultValues = new ArrayList<>();
			for (Object defaultValue : filterColumn.getDefaultValues()) {
				if (defaultValue != null && !defaultValue.toString().isEmpty()) {
					defaultValues.add(defaultValue);
				}
			}
			if (defaultValues.isEmpty()) {
				continue;
			}
			Map<String, List<Object>> row = new HashMap<>();
			List<Object> fieldNames = new ArrayList<>();
			fieldNames.add(filterColumn.getFilterFieldName());
			row.put(FIELD_NAME, fieldNames);
			List<Object> compares = new ArrayList<>();
			String compare = getDefaultCompare(filterColumn, defaultValues);
			if (compare != null) {
				compares.add(compare);
			}
			row.put(COMPARE, compares);
			row.put(VALUE, defaultValues);
			filterValues.add(row);
		}
		return filterValues;
	}

	private static String getDefaultCompare(FilterColumn filterColumn, List<Object> defaultValues) {
		for (Object defaultValue : defaultValues) {
			if (isConstantCompare(filterColumn, defaultValue.toString())) {
				return defaultValue.toString();
			}
		}
		FilterField filterField = filterColumn.getFilterField();
		if (filterField == null) {
			return null;
		}
		return defaultValues.size() > 1 ? filterField.getDefaultMultiCompareTypeId() : filterField.getDefaultCompareTypeId();
	}

	/**
	 * Whether the value names a compare the column adds of its own (a custom compare type, or a
	 * constant such as the current user), rather than a value of the field.
	 */
	private static boolean isConstantCompare(FilterColumn filterColumn, String value) {
		for (CompareType compareType : filterColumn.getCustomCompareTypes()) {
			if (value.equals(compareType.getId())) {
				return true;
			}
		}
		FilterField filterField = filterColumn.getFilterField();
		if (filterField != null) {
			for (CompareType compareType : filterField.getCompareTypes()) {
				if (value.equals(compareType.getId())) {
					return false;
				}
			}
		}
		return filterColumn.getCompares().contains(value);
	}
}
