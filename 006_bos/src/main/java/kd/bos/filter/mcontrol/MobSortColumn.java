/*
 * Represents one sort option in the mobile filter-and-sort container. It holds a field name and an
 * optional caption, resolves the matching FilterField from the entity type the container assigns,
 * and provides both the client column map and the field the container registers for sorting. The
 * container must set the entity type and context before initProperties, isBlackField or
 * addFilterFields is called.
 */
package kd.bos.filter.mcontrol;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Control;
import kd.bos.list.ControlContext;
import kd.bos.report.IReportView;

public class MobSortColumn extends Control {

    private String fieldName;

    private LocaleString caption;

    /**
     * Cached after the first successful lookup in getFilterField.
     */
    private FilterField filterField;

    private String entryEntity;

    private MainEntityType entityType;

    private ControlContext context;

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
    }

    @SimplePropertyAttribute
    public String getEntryEntity() {
        return entryEntity;
    }

    public void setEntryEntity(String entryEntity) {
        this.entryEntity = entryEntity;
    }

    public  MainEntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public ControlContext getContext() {
        return context;
    }

    public void setContext(ControlContext context) {
        this.context = context;
    }

    /**
     * Only a non-null result is cached, so a failed lookup is retried on the next call. Outside
     * report views a missing field throws fieldNotExist, naming the entity and field; inside
     * report views null is returned.
     */
    private FilterField getFilterField() {
        if (filterField == null) {
            filterField = FilterField.create(entityType, this.getFieldName());
        }
        if (!(this.getView() instanceof IReportView) && filterField == null){
            throw new KDBizException(BosErrorCode.fieldNotExist, new Object[]{(Object)this.entityType.getName(),this.getFieldName() + "，错误代码: " + "FIELDNOTEXISTS000004"});
        }
        return filterField;
    }

    /**
     * The entry entity is always overwritten with the resolved field's entity key, whereas the
     * caption is taken from the field only when none is configured.
     */
    public void initProperties() {
        setEntryEntity(this.getFilterField().getEntityKey());
        if (this.getCaption() == null){
            this.setCaption(this.getFilterField().getCaption());
        }
    }

    /**
     * The "sort" type lets the client tell this column apart from filter columns in the shared
     * "filtersort" list.
     */
    Map<String, Object> createColumn() {
        Map<String, Object> map = new HashMap();
        map.put("entryEntity", this.getEntryEntity());
        map.put("type", "sort");
        map.put("fieldCaption", this.getCaption());
        map.put("fieldName", this.getFieldName());
        return map;
    }

    /**
     * Only the first dot-separated segment is checked; for example "org.name" is tested as "org".
     */
    protected boolean isBlackField() {
        return this.getContext().getBlackFields().contains(this.getFieldName().split("\\.")[0]);
    }

    /**
     * The column's caption is written onto the cached FilterField before it is added, so the
     * registered field shows this column's caption.
     */
    public void addFilterFields(Map<String, FilterField> filterFields) {
        this.getFilterField().setCaption(this.caption);
        filterFields.put(this.getFilterField().getFieldName(), this.getFilterField());
    }
}
