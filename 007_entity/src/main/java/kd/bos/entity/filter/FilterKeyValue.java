/*
 * Holds one filter key, its value list and an id, for storage as a serializable pair.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;

public class FilterKeyValue {

   String key;

   String id;

   /**
    * Starts empty. The constructor and setValue replace the list reference rather than copying it.
    */
   List<Object> values = new ArrayList<>();

   @SimplePropertyAttribute
   public String getKey() {
      return key;
   }

   public void setKey(String key) {
      this.key = key;
   }

   @SimplePropertyAttribute(isPrimaryKey = true)
   public String getId() {
      // A blank id is replaced by DB.genStringId on first read and kept, so later reads return the
      // same id.
      if (StringUtils.isBlank(id)) {
         id = DB.genStringId("");
      }
      return id;
   }

   public void setId(String id) {
      this.id = id;
   }

   @SimplePropertyAttribute
   public List<Object> getValue() {
      return values;
   }

   public void setValue(List<Object> values) {
      this.values = values;
   }

   public FilterKeyValue() {

   }

   public FilterKeyValue(String key, List<Object> values) {
      this.key = key;
      this.values = values;
   }

}
