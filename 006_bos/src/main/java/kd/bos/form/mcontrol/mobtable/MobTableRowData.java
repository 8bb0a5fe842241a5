/*
 * Represents one table row as an ordered list of plain values and field-keyed placeholders. The
 * setters fill placeholders and also record each value by field key. getRow flattens each
 * placeholder to its value.
 */
package kd.bos.form.mcontrol.mobtable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;

public class MobTableRowData {
    private int rowIndex;
    /**
     * Holds the last value assigned to each field key through either setter.
     */
    private Map<String, Object> dataBindMap = new HashMap<>();
    private List<Object> rawRow = new ArrayList<>();

    /**
     * Every placeholder with a matching key is updated, not just the first. An unknown key leaves
     * the row and the map unchanged.
     */
    public void setValue(final String key, final Object value) {
        for (Object obj : getRawRowList()) {
            if (obj instanceof PlaceHolder
                    && StringUtils.equals(key, ((PlaceHolder) obj).getKey())) {
                ((PlaceHolder) obj).setValue(value);
                dataBindMap.put(key, value);
            }
        }
    }

    /**
     * Index 1 means the first column placeholder, not raw position 1, which holds the sequence
     * number.
     */
    public void setValue(final int index, final Object value) {
        for (Object obj : getRawRowList()) {
            if (obj instanceof PlaceHolder
                    && index == ((PlaceHolder) obj).getIndex()) {
                ((PlaceHolder) obj).setValue(value);
                dataBindMap.put(((PlaceHolder) obj).getKey(), value);
            }
        }
    }

    public void add(final Object value) {
        rawRow.add(value);
    }

    private List<Object> getRawRowList() {
        return rawRow;
    }

    /**
     * Builds a new list on each call, so later setValue calls are not seen in a list already
     * returned.
     */
    public List<Object> getRow() {
        final List<Object> newRow = new ArrayList<>();
        for (Object obj : getRawRowList()) {
            if (obj instanceof PlaceHolder) {
                newRow.add(((PlaceHolder) obj).getValue());
            } else {
                newRow.add(obj);
            }
        }
        return newRow;
    }

    public void setRowIndex(final int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    static class PlaceHolder {
        private int index;
        private String key;
        private Object value;

        public int getIndex() {
            return index;
        }

        public void setIndex(final int index) {
            this.index = index;
        }

        public String getKey() {
            return key;
        }

        public void setKey(final String key) {
            this.key = key;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(final Object value) {
            this.value = value;
        }
    }
}
