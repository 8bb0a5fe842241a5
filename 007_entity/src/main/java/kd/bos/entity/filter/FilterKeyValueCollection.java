/*
 * Converts between a map of filter key to value list and a list of FilterKeyValue entries, so that
 * the filters can be carried as a collection and rebuilt as a map.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;

public class FilterKeyValueCollection {

   List<FilterKeyValue> filterKeyValues = new ArrayList<>(20);

   @CollectionPropertyAttribute(collectionItemPropertyType = FilterKeyValue.class)
   public List<FilterKeyValue> getFilterKeyValues() {
      return filterKeyValues;
   }

   public void setFilterKeyValues(List<FilterKeyValue> filterKeyValues) {
      this.filterKeyValues = filterKeyValues;
   }

   public FilterKeyValueCollection(Map<String, List<Object>> filters) {
      for (Map.Entry<String, List<Object>> filter : filters.entrySet()) {
         // Entries whose value is null fail the instanceof test and are skipped.
         if (filter.getValue() instanceof List) {
            FilterKeyValue filterKeyValue = new FilterKeyValue(filter.getKey(), filter.getValue());
            filterKeyValues.add(filterKeyValue);
         }
      }
   }

   public FilterKeyValueCollection() {

   }

   protected Map<String, List<Object>> createFilterValueMap() {
      Map<String, List<Object>> filterValuesMap = new HashMap<>(16);
      for (FilterKeyValue filterKeyValue : filterKeyValues) {
         // If keys repeat in the list, the last entry's values win. The map holds the same value
         // lists as the entries.
         filterValuesMap.put(filterKeyValue.getKey(), filterKeyValue.getValue());
      }
      return filterValuesMap;
   }

}
