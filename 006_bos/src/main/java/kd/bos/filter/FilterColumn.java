package kd.bos.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.container.Container;
import kd.bos.list.ControlContext;
import kd.bos.orm.query.QFilter;

/**
 * One column of a filter panel: a field of the listed entity (or a free field), its caption and
 * its default values. The field is resolved against the entity into a FilterField, which gives
 * the column its compare types and the control type the client shows.
 */
public class FilterColumn extends Container {

	private LocaleString caption;

	private String fieldName;

	private List<Object> defaultValues = new ArrayList<>();

	private String parentViewKey;

	protected MainEntityType entityType;

	private boolean newAdded;

	private List<QFilter> dependQFilters = new ArrayList<>();

	protected ControlContext context;

	protected FilterField filterField;

	public FilterColumn() {
	}

	/**
	 * A column made at run time for the given field, not read from the panel's metadata.
	 */
	public FilterColumn(String fieldName) {
		this.fieldName = fieldName;
		this.newAdded = true;
	}

	@SimplePropertyAttribute
	public LocaleString getCaption() {
		return caption;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	@SimplePropertyAttribute
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
		this.filterField = null;
	}

	public List<Object> getDefaultValues() {
		return defaultValues;
	}

	public void setDefaultValues(List<Object> defaultValues) {
		this.defaultValues = defaultValues == null ? new ArrayList<>() : defaultValues;
	}

	public void setDefaultValues(Object... defaultValues) {
		setDefaultValues(new ArrayList<>(Arrays.asList(defaultValues)));
	}

	/**
	 * One default value; null leaves the column without one.
	 */
	public void setDefaultValue(String defaultValue) {
		List<Object> values = new ArrayList<>();
		if (defaultValue != null) {
			values.add(defaultValue);
		}
		setDefaultValues(values);
	}

	public String getParentViewKey() {
		return parentViewKey;
	}

	public void setParentViewKey(String parentViewKey) {
		this.parentViewKey = parentViewKey;
	}

	public MainEntityType getEntityType() {
		return entityType;
	}

	public void setEntityType(MainEntityType entityType) {
		this.entityType = entityType;
		this.filterField = null;
	}

	public ControlContext getContext() {
		return context;
	}

	public void setContext(ControlContext context) {
		this.context = context;
	}

	/**
	 * Whether the column was made at run time rather than read from the panel's metadata.
	 */
	public boolean isNewAdded() {
		return newAdded;
	}

	/**
	 * The field of the listed entity the column filters on, or null for a free field.
	 */
	public FilterField getFilterField() {
		if (filterField == null && entityType != null) {
			filterField = FilterField.create(entityType, fieldName);
		}
		return filterField;
	}

	/**
	 * Gives a column whose field the entity doesn't hold a text property of its own, under the
	 * column's field name and caption, so it can be shown and filtered on as a text.
	 */
	public void addProp() {
		if (entityType == null || fieldName == null
				|| (getFilterField() != null && getFilterField().getFieldProp() != null)) {
			return;
		}
		TextProp prop = new TextProp();
		prop.setName(fieldName);
		prop.setDisplayName(caption);
		prop.setParent(entityType);
		filterField = new FilterField(entityType, prop, null, null, null);
	}

	/**
	 * Whether the column's field is a field of the listed entity.
	 */
	public boolean isEntityField() {
		return getFilterField() != null;
	}

	/**
	 * The name of the field as the entity knows it, or the column's field name for a free field.
	 */
	public String getFilterFieldName() {
		FilterField field = getFilterField();
		return field == null ? fieldName : field.getFieldName();
	}

	/**
	 * The property the field belongs to, at its deepest level.
	 */
	public IDataEntityProperty getLatestParent() {
		FilterField field = getFilterField();
		return field == null ? null : field.getLatestParent();
	}

	/**
	 * The entry of the entity the field belongs to, or null for a header field.
	 */
	public String getEntryEntity() {
		FilterField field = getFilterField();
		return field == null ? null : field.getEntityKey();
	}

	/**
	 * The kind of value the column takes, as its control type gives it.
	 */
	public String getType() {
		return getFilterControlType();
	}

	public String getFilterControlType() {
		FilterField field = getFilterField();
		return field == null ? "text" : field.getFilterControlType();
	}

	/**
	 * The compare types the field's own configuration adds, in their order.
	 */
	public Set<CompareType> getCustomCompareTypes() {
		FilterField field = getFilterField();
		return field == null ? new LinkedHashSet<>() : new LinkedHashSet<>(field.getCustomCompareTypes());
	}

	/**
	 * The app the panel's rights are checked in.
	 */
	protected String getAppId() {
		return getView() == null ? null : ShowFormHelper.getBizAppId(getView().getFormShowParameter());
	}

	/**
	 * The ids of the compare types offered for the column.
	 */
	protected List<Object> getCompares() {
		List<Object> compares = new ArrayList<>();
		FilterField field = getFilterField();
		if (field != null) {
			for (CompareType compareType : field.getCompareTypes()) {
				compares.add(compareType.getId());
			}
		}
		return compares;
	}

	/**
	 * The client metadata of the column: the field's own filter column, with the caption, the
	 * compares and the default values of the column.
	 */
	public Map<String, Object> createColumn() {
		FilterField field = getFilterField();
		Map<String, Object> column = field == null ? new HashMap<>() : field.createFilterColumn();
		column.put("fieldName", fieldName);
		if (caption != null) {
			column.put("fieldCaption", caption.toString());
		}
		column.put("compares", getCompares());
		column.put("defaultValues", defaultValues);
		return column;
	}

	/**
	 * Whether the base data property is the main organisation of the listed entity.
	 */
	protected boolean isMainOrgProp(BasedataProp basedataProp) {
		return entityType != null && basedataProp.getName().equals(entityType.getMainOrg());
	}

	/**
	 * The base data entity a base data property refers to.
	 */
	protected BasedataEntityType getBaseDataEntityType(BasedataProp basedataProp) {
		return (BasedataEntityType) basedataProp.getComplexType();
	}

	/**
	 * Adds a condition that the values of another column put on the base data this column offers.
	 */
	protected void addDependQFilter(QFilter filter) {
		dependQFilters.add(filter);
	}

	/**
	 * The conditions on the base data the column offers for the given property: those of the
	 * columns it depends on. The list is a new one, which the caller may add to.
	 */
	protected List<QFilter> getFilter(BasedataProp basedataProp) {
		return new ArrayList<>(dependQFilters);
	}

	/**
	 * Sets the column's default values up when the panel opens; a plain column has none to set.
	 */
	protected void initDefaultValues() {
	}

	/**
	 * Resolves the field and, when the column has no caption, takes the field's.
	 */
	public void initProperties() {
		FilterField field = getFilterField();
		if (field != null && caption == null) {
			caption = field.getCaption();
		}
	}

	/**
	 * Makes a column that was restored from the page's cache usable again: its field is resolved
	 * afresh against the entity.
	 */
	void fixContext() {
		filterField = null;
		getFilterField();
	}
}
