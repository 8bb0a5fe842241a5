/*
 * A list column that shows several child columns under one shared header. When the client column
 * is built, it passes its zero-scale display flag to decimal children and its compare-type
 * listeners to the child bound to the sort/filter field, then writes out the children and the
 * sort/filter settings. When fields are collected, each child registers its own fields, and the
 * first child that reports an entity name sets the combined column's entity and header flag. The
 * combined column itself is registered as a dynamic text field. Read permission is denied if any
 * child's top-level field is unreadable.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DynamicTextListField;
import kd.bos.entity.datamodel.ListField;
import kd.bos.form.control.Control;
import kd.bos.form.events.ListColumnCompareTypesSetListener;
import kd.bos.permission.api.FieldControlRule;

/**
 * 组合字段
 */
public class MergeListColumn extends AbstractListContainerColumn {
	
    private String parentViewKey;
    private LocaleString caption;
    private boolean noDisplayScaleZero;
	private String sortFilterField;
    /**
     * This list object itself, not a copy, is handed to the matching child column in createColumn.
     */
    private List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners = new ArrayList<>();
    
	public List<ListColumnCompareTypesSetListener> getListColumnCompareTypesSetListeners() {
		return listColumnCompareTypesSetListeners;
	}

	public void setListColumnCompareTypesSetListeners(List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners) {
		this.listColumnCompareTypesSetListeners = listColumnCompareTypesSetListeners;
	}
	
	
    @SimplePropertyAttribute
	public String getSortFilterField() {
		return sortFilterField;
	}

	public void setSortFilterField(String sortFilterField) {
		this.sortFilterField = sortFilterField;
	}

	/**
    * 父视图关键字
    */
    @Override
    public String getParentViewKey() {
        return parentViewKey;
    }

    @Override
    public void setParentViewKey(String parentViewKey) {
        this.parentViewKey = parentViewKey;
    }

    /**
     * 标题
     */
    @Override
    @SimplePropertyAttribute
    public LocaleString getCaption() {
	return caption;
    }
    
    public boolean isNoDisplayScaleZero() {
    	return noDisplayScaleZero;
    }

	public void setNoDisplayScaleZero(boolean noDisplayScaleZero) {
		this.noDisplayScaleZero = noDisplayScaleZero;
	}
    
    @Override
    public void setCaption(LocaleString caption) {
	this.caption = caption;
    }

    @Override
    public Map<String, Object> createColumn(MainEntityType entityType) {
    	// Children are changed only after the parent map is built, and before they are written out
    	// into "items".
    	Map<String, Object> ctl = super.createColumn(entityType);
    	List<Control> columns = getItems();
        for (Control col : columns) {
            if (col instanceof DecimalListColumn) {
            	((DecimalListColumn)col).setNoDisplayScaleZero(isNoDisplayScaleZero());
            }
            // Only a child whose field key equals sortFilterField receives the listeners; when
            // sortFilterField is null, equals is false for every child and none receives them.
            if ((col instanceof ListColumn) && ((ListColumn) col).getListFieldKey().equals(getSortFilterField())) {
				((ListColumn) col).setListColumnCompareTypesSetListeners(listColumnCompareTypesSetListeners);
			}
        }
        // The children are written out after the loop above, so their output carries the flags and
        // listeners just set.
        ctl.put("items", createColumns(entityType, decimalFieldMap));
        // Dots become underscores, so "org.name" is sent as "org_name"; a blank field gives "" and
        // turns both filter and sort off.
        ctl.put("sff", StringUtils.isNotBlank(getSortFilterField()) ? getSortFilterField().replace('.', '_') : "");
        ctl.put("filter", StringUtils.isNotBlank(getSortFilterField()));
        ctl.put("sort", StringUtils.isNotBlank(getSortFilterField()));
	return ctl;
    }

    @Override
    public void addFieldSet(final Map<String, ListField> fieldSet, final EntityType entityType, final boolean withoutDetailEntry, final boolean isListShowParameter,
	    final boolean isLookUp) {
	for (final Control item : getItems()) {
	    // Every item must implement IListColumn, or this cast throws ClassCastException.
	    final IListColumn listColumn = (IListColumn)item;
		// The child gets this column's context before it registers fields, so it works in the same
		// context.
		listColumn.setContext(getContext());
	    listColumn.addFieldSet(fieldSet, entityType, withoutDetailEntry, isListShowParameter, isLookUp);
	    // A child may return a blank name, in which case the next child is tried; the first
	    // non-blank name wins, together with that child's header flag.
	    if (StringUtils.isBlank(getEntityName())) {
		setHeaderField(listColumn.isHeaderField());
		setEntityName(listColumn.getEntityName());
	    }
	}
	// 子列未提供实体名时，归属到单据头
	if (StringUtils.isBlank(getEntityName())) {
	    setHeaderField(true);
	    setEntityName(entityType.getName());
	}
	// The combined column is stored under its own key with an empty sub-field list, next to the
	// fields its children registered.
	List<ListField> listFields = new ArrayList<ListField>();
	DynamicTextListField dynamicTextListField = new DynamicTextListField(getKey(), listFields, "");
	fieldSet.put(getKey(), dynamicTextListField);
    }

    @Override
    public boolean isCanNotRead(final FieldControlRule fieldControlRule) {
    	for (Control mergeControl : this.getItems()) {
        	if (mergeControl instanceof IListColumn) {
        		IListColumn mergeColumn = ((IListColumn)mergeControl);
        		// Only the first segment of the key is checked, so "org.name" is matched against
        		// "org"; items that are not IListColumn are skipped.
        		if (fieldControlRule.getCanNotReadFields().contains(mergeColumn.getListFieldKey().split("\\.")[0])) {
                    return true;
                }
        	}
    	}
        return false;
    }

	@Override
	protected String getBizType() {
		return "combinedField";
	}

}
