/*
 * A list column holding a showStyle integer, which it copies into the column's editor map and onto
 * the matching ListField in the field set. addFieldSet finds that field by getFieldKey, which
 * returns the list field key.
 */
package kd.bos.list;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;

public class ComboListColumn extends ListColumn {

    /**
     * Zero means unset for the editor map, which then keeps whatever the parent wrote.
     */
    private int showStyle;

    @SimplePropertyAttribute
    public int getShowStyle() {
        return this.showStyle;
    }

    public void setShowStyle(int showStyle) {
        this.showStyle = showStyle;
    }

    @Override
    public Map<String, Object> createColumn(MainEntityType entityType) {
        Map<String, Object> column = super.createColumn(entityType);

        Map<String, Object> editor;
        // Only set when the parent built an editor for this column.
        if (column.get("editor") != null) {
            editor = (Map) column.get("editor");
            if (this.getShowStyle() != 0) {
                editor.put("showStyle", this.getShowStyle());
            }
        }

        return column;
    }

    @Override
    public void addFieldSet(Map<String, ListField> fieldSet, EntityType entityType, boolean withoutDetailEntry,
                            boolean isListShowParameter, boolean isLookUp) {
        super.addFieldSet(fieldSet, entityType, withoutDetailEntry, isListShowParameter, isLookUp);
        // Looked up after the parent has added its fields; if none is found under this key, the
        // style is not applied.
        ListField listField = fieldSet.get(getFieldKey());
        if (listField != null) {
            listField.setShowStyle(getShowStyle());
        }
    }

    @Override
    public String getFieldKey() {
        // Also the key addFieldSet uses to find its ListField.
        return getListFieldKey();
    }

}
