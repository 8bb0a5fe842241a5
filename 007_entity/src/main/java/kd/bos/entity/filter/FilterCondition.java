/*
 * Holds filter settings: an ordered list of SimpleFilterRow, a filter string and a for-list flag,
 * with attributes that expose them as serializable properties. FilterBuilder reads getFilterRow to
 * seed its rows, and createMetaData flattens the rows into plain maps.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 过滤配置信息
 */
public class FilterCondition {


    /**
     * Starts empty so that addFilterRow works without a setter. setFilterRow stores the given list
     * itself, so later additions go into the caller's list.
     */
    private List<SimpleFilterRow> filterRow = new ArrayList<>();

    private String filter;

    private boolean forList;

    @SimplePropertyAttribute(name = "ForList")
    public boolean isForList() {
        return forList;
    }

    public void setForList(boolean forList) {
        this.forList = forList;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = SimpleFilterRow.class)
    public List<SimpleFilterRow> getFilterRow() {
        return filterRow;
    }

    public void setFilterRow(List<SimpleFilterRow> filterRow) {
        this.filterRow = filterRow;
    }

    @SimplePropertyAttribute
    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void addFilterRow(SimpleFilterRow simpleFilterRow){
        this.filterRow.add(simpleFilterRow);
    }

    public List<Map<String, Object>> createMetaData(){
        // Produces one map per row, in row order. The compare type is stored as returned, not
        // converted to text.
        List<Map<String, Object>> listMap = new ArrayList<>(10);
        for (SimpleFilterRow fRow : this.filterRow){
            Map<String, Object> fMap = new HashMap<>();
            fMap.put("leftBracket", fRow.getLeftBracket());
            fMap.put("fieldName", fRow.getFieldName());
            fMap.put("compareType", fRow.getCompareType());
            fMap.put("rightBracket", fRow.getRightBracket());
            fMap.put("logic", fRow.getLogic());

            List<Object> valueList = new ArrayList<>(10);
            // Only each FilterValue's getValue result is kept. A row whose value or base-data list
            // is null makes this loop throw.
            for (FilterValue filterValue: fRow.getValue()){
                valueList.add(filterValue.getValue());
            }
            List<Object> idList = new ArrayList<>(10);
            for (FilterValue filterValue : fRow.getBaseDataIds()){
                idList.add(filterValue.getValue());
            }

            fMap.put("value", valueList);
            fMap.put("baseDataIds", idList);
            listMap.add(fMap);
        }
        return listMap;
    }
}
