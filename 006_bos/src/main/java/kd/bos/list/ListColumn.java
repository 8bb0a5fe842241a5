package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.SortType;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.ListColumnCompareTypesSetListener;
import kd.bos.permission.api.FieldControlRule;

/**
 * A plain column of a bill list: one field of the listed entity, shown as text, with its order,
 * hyperlink and numbering settings.
 */
public class ListColumn extends AbstractListColumn {

	private String listFieldKey;

	private String fieldName;

	private String className;

	private boolean hyperlink;

	private String seqColumnType;

	private String order;

	private Tips ctlTips;

	private boolean autoTextWrap;

	private boolean columnOrderAndFilter = true;

	private IDataEntityProperty srcFieldProp;

	private List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners = new ArrayList<>();

	@Override
	@SimplePropertyAttribute
	public String getListFieldKey() {
		return listFieldKey;
	}

	@Override
	public void setListFieldKey(String listFieldKey) {
		this.listFieldKey = listFieldKey;
	}

	@Override
	protected String getFieldKey() {
		return getListFieldKey();
	}

	@Override
	public String getFieldName() {
		return fieldName;
	}

	@Override
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	@Override
	public String getClassName() {
		return className;
	}

	@Override
	public void setClassName(String className) {
		this.className = className;
	}

	@Override
	@SimplePropertyAttribute
	public boolean isHyperlink() {
		return hyperlink;
	}

	@Override
	public void setHyperlink(boolean hyperlink) {
		this.hyperlink = hyperlink;
	}

	@Override
	@SimplePropertyAttribute
	public String getSeqColumnType() {
		return seqColumnType;
	}

	@Override
	public void setSeqColumnType(String seqColumnType) {
		this.seqColumnType = seqColumnType;
	}

	/**
	 * What the column numbers; a blank setting numbers nothing.
	 */
	@Override
	public SeqColumnType getSeqColType() {
		return StringUtils.isBlank(seqColumnType) ? SeqColumnType.NotSeq : SeqColumnType.valueOf(seqColumnType);
	}

	@Override
	@SimplePropertyAttribute
	public String getOrder() {
		return order;
	}

	@Override
	public void setOrder(String order) {
		this.order = order;
	}

	/**
	 * The order the column sorts by; a blank setting sorts by nothing.
	 */
	@Override
	public SortType getSortType() {
		return StringUtils.isBlank(order) ? SortType.NotOrder : SortType.valueOf(order);
	}

	@ComplexPropertyAttribute
	public Tips getCtlTips() {
		return ctlTips;
	}

	public void setCtlTips(Tips ctlTips) {
		this.ctlTips = ctlTips;
	}

	@SimplePropertyAttribute
	public boolean isAutoTextWrap() {
		return autoTextWrap;
	}

	public void setAutoTextWrap(boolean autoTextWrap) {
		this.autoTextWrap = autoTextWrap;
	}

	@Override
	@SimplePropertyAttribute
	public boolean isColumnOrderAndFilter() {
		return columnOrderAndFilter;
	}

	@Override
	public void setColumnOrderAndFilter(boolean columnOrderAndFilter) {
		this.columnOrderAndFilter = columnOrderAndFilter;
	}

	/**
	 * The property of the entity the column's field stands on, known once its query fields are
	 * added.
	 */
	public IDataEntityProperty getSrcFieldProp() {
		return srcFieldProp;
	}

	public List<ListColumnCompareTypesSetListener> getListColumnCompareTypesSetListeners() {
		return listColumnCompareTypesSetListeners;
	}

	public void setListColumnCompareTypesSetListeners(
			List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners) {
		this.listColumnCompareTypesSetListeners = listColumnCompareTypesSetListeners;
	}

	/**
	 * The column's client metadata, with its hyperlink, order, tips and wrapping; the listeners
	 * may then set up the compare types its filter offers.
	 */
	@Override
	public Map<String, Object> createColumn(MainEntityType entityType) {
		Map<String, Object> column = super.createColumn(entityType);
		column.put("ln", isHyperlink());
		column.put("order", getSortType().name());
		column.put("sort", isColumnOrderAndFilter());
		column.put("filter", isColumnOrderAndFilter());
		if (ctlTips != null) {
			column.put("tips", ctlTips);
		}
		if (autoTextWrap) {
			column.put("atw", true);
		}
		ListColumnCompareTypesSetEvent event = new ListColumnCompareTypesSetEvent(this);
		for (ListColumnCompareTypesSetListener listener : listColumnCompareTypesSetListeners) {
			listener.listColumnCompareTypesSet(event);
		}
		return column;
	}

	/**
	 * Adds the field the column shows, resolved against the listed entity; a field the entity
	 * doesn't hold, or a numbering column, adds nothing.
	 */
	@Override
	public void addFieldSet(Map<String, ListField> fieldSet, EntityType entityType, boolean withoutDetailEntry,
			boolean isListShowParameter, boolean isLookUp) {
		String key = getFieldKey();
		if (StringUtils.isBlank(key) || getSeqColType() == SeqColumnType.EntitySeq
				|| !(entityType instanceof MainEntityType)) {
			return;
		}
		FilterField filterField = FilterField.create((MainEntityType) entityType, key);
		if (filterField == null) {
			return;
		}
		srcFieldProp = filterField.getSrcFieldProp();
		if (withoutDetailEntry && StringUtils.isNotBlank(filterField.getEntityKey())
				&& !filterField.getEntityKey().equals(entityType.getName())) {
			return;
		}
		ListField listField = new ListField(key);
		listField.setListFieldKey(key);
		listField.setFieldName(filterField.getFieldName());
		listField.setEntityName(StringUtils.isBlank(getEntityName()) ? entityType.getName() : getEntityName());
		listField.setSrcFieldProp(filterField.getSrcFieldProp());
		listField.setFieldProp(filterField.getFieldProp());
		listField.setHeader(getCaption());
		listField.setVisible(getVisible() != 0);
		listField.setLookup(isLookUp);
		listField.setSortType(getSortType());
		fieldSet.put(key, listField);
	}

	/**
	 * Whether the rule keeps the column's field, by its first part, from the user.
	 */
	@Override
	public boolean isCanNotRead(FieldControlRule fieldControlRule) {
		String key = getListFieldKey();
		return key != null && fieldControlRule.getCanNotReadFields().contains(key.split("\\.")[0]);
	}
}
