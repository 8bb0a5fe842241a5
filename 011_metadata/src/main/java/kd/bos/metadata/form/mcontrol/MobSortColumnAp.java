/*
 * Describes one mobile sort column by the field it sorts on. Its runtime MobSortColumn gets the
 * control's name as its caption, plus the field name.
 */
package kd.bos.metadata.form.mcontrol;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.filter.mcontrol.MobSortColumn;
import kd.bos.metadata.form.ControlAp;

public class MobSortColumnAp extends ControlAp<MobSortColumn> {
    private String fieldName;

    private static final long serialVersionUID = -6223610873974030929L;

    @SimplePropertyAttribute(name = "FieldName")
    public String getFieldName() {
        return this.fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    @Override
    protected MobSortColumn createRuntimeControl() {
        return new MobSortColumn();
    }

    @Override
    protected void setRuntimeSimpleProperties(MobSortColumn mobSortColumn) {
        super.setRuntimeSimpleProperties(mobSortColumn);
        mobSortColumn.setCaption(getName());
        mobSortColumn.setFieldName(fieldName);
    }

    /**
     * Takes the field name from the "Id" entry of an entity-tree node map. A missing entry sets
     * the field name to null, and a non-String value throws a ClassCastException.
     */
    public void setProperties(Map<String, Object> entityTreeNode) {
        this.setFieldName((String)(entityTreeNode.get("Id")));
    }
}
