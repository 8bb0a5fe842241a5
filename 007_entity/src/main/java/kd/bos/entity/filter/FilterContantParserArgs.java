/*
 * Carries what a filter value parser needs: a field name, the current row, all rows and the entity
 * type. The constructor also indexes the rows by their FilterField name, so rows for a given field
 * can be looked up directly.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kd.bos.entity.MainEntityType;

/**
 * <p>
 * 过滤值分析的参数描述类
 * </p>
 */
public class FilterContantParserArgs {

    private String fieldName;
    private FilterRow filterRow;
    private List<FilterRow> filterRows = new ArrayList<>();
    private MainEntityType mainEntityType;
    /**
     * Lists are keyed by each row's FilterField name and hold the rows in input order.
     */
    private HashMap<String, List<FilterRow>> innerFilterRowMap = new HashMap<String, List<FilterRow>>();

    public String getFieldName() {
        return fieldName;
    }

    public FilterRow getFilterRow() {
        return filterRow;
    }

    public List<FilterRow> getFilterRows(){
        return filterRows;
    }

    public MainEntityType getMainEntityType() {
        return mainEntityType;
    }

    /**
     * 传入字段名称，多个一样的过滤字段，优先取第一个
     * @param fieldName
     * @return
     */
    public FilterRow getFilterRow(String fieldName){
        // Returns the earliest row for the field in input order, or null when there is none.
        List<FilterRow> tempFilterRows = innerFilterRowMap.get(fieldName);
        if(tempFilterRows != null && !tempFilterRows.isEmpty()){
            return tempFilterRows.get(0);
        }
        return null;
    }

    /**
     * 传入字段名称，获取多个相同字段名的过滤行
     * @param fieldName
     * @return
     */
    public List<FilterRow> getFilterRows(String fieldName){
        // Returns the stored list itself, or null when no row has that name. Changing that list
        // changes the index.
        return innerFilterRowMap.get(fieldName);
    }

    public FilterContantParserArgs(String fieldName, FilterRow filterRow, List<FilterRow> filterRows,MainEntityType mainEntityType) {
        super();
        this.fieldName = fieldName;
        this.filterRow = filterRow;
        // The rows are copied into this object's own list, so later changes to the caller's list
        // do not show in getFilterRows(). A null filterRows throws here.
        this.filterRows.addAll(filterRows);
        this.mainEntityType = mainEntityType;

        for(FilterRow filterRow1 : filterRows){
            putInnerFilterRow(filterRow1.getFilterField().getFieldName(), filterRow1);
        }
    }

    private void putInnerFilterRow(String fieldName, FilterRow filterRow){
        List<FilterRow> tmpFilterRows;
        // A new list is created only the first time a name is seen; after that the existing list
        // is appended to and stored again.
        if(innerFilterRowMap.get(fieldName) == null){
            tmpFilterRows = new ArrayList<>();
        }else{
            tmpFilterRows = innerFilterRowMap.get(fieldName);
        }
        tmpFilterRows.add(filterRow);
        innerFilterRowMap.put(fieldName, tmpFilterRows);
    }
}
